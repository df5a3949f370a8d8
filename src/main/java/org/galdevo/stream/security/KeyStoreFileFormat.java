package org.galdevo.stream.security;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Tells the format of a key or trust store file from its content.
 */
public final class KeyStoreFileFormat {

    private KeyStoreFileFormat() {
    }

    /**
     * A PEM file is text holding a "-----BEGIN ...-----" line; a key store (PKCS12, JKS) is binary.
     * A file that cannot be read is not PEM, so the key store loader reports the failure.
     */
    public static boolean isPemFileFormat(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return new String(in.readNBytes(8192), StandardCharsets.ISO_8859_1).contains("-----BEGIN ");
        } catch (IOException e) {
            return false;
        }
    }
}
