/*
 * Publishes nested configuration maps through the test environment and checks that configurators
 * created without explicit settings read their values from paths such as source.file and
 * sink.singlefile. Unknown paths and unset required fields must fail with specific messages.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.util.RateLimitedGeneratorSourceConfigBuilder;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.sink.SingleFileSinkConfigBuilder;
import org.galdevo.stream.source.FileSourceConfigBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J4: configurators read the configuration map the environment is given, and become their
 * operators through the built-in providers.
 */
class ConfiguratorsFromConfigurationTest {

    @Test
    void fileToSingleFileConfiguredOnlyFromTheMap(@TempDir Path dir) throws IOException {
        Path input = Files.writeString(dir.resolve("in.txt"), "line\n");
        Path output = dir.resolve("out.txt");
        // The map keys form the paths source.file.path and sink.singlefile.path, which the
        // argument-free builders read.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                        .consumeFromSource(new FileSourceConfigBuilder())
                        .terminateWithSink(new SingleFileSinkConfigBuilder()),
                Map.of("source", Map.of("file", Map.of("path", input.toString())),
                        "sink", Map.of("singlefile", Map.of("path", output.toString()))));
        environment.execute();

        assertEquals(List.of("line"), Files.readAllLines(output));
    }

    @Test
    void aDecimalRateIsReadFromTheMap() {
        // The environment is created only to publish the map. The builder made afterwards must
        // read 1500.5 without truncating it.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of("generate", Map.of("tps", 1500.5))));

        assertEquals(1500.5, RateLimitedGeneratorSourceConfigBuilder.builder().withGenerator(index -> index).build().tps());
    }

    @Test
    void anAbsentPathAndAMissingFieldFailWithTheirMessages() {
        // No map is given, so the file source has no path. The failure appears at execute, not
        // while the pipeline is being built.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(new FileSourceConfigBuilder())
                .terminateWithSink(SingleFileSinkConfigBuilder.builder().withPath("unused")));

        IllegalArgumentException absent = assertThrows(IllegalArgumentException.class,
                () -> FileSourceConfigBuilder.builder().configure("no.such.path"));
        assertEquals("No configuration found for path:no.such.path", absent.getMessage());

        IllegalStateException missing = assertThrows(IllegalStateException.class, environment::execute);
        assertTrue(missing.getMessage().startsWith(
                "The configuration org.galdevo.stream.source.FileSourceConfig requires field 'path' to be set."));
    }
}
