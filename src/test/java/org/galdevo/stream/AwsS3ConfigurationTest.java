/*
 * Checks that AWS credentials, the S3 and SQS resources, the S3 source and sink, and the S3-SQS
 * event listener get their settings from code and from the configuration map given to
 * TestVoltEnvironment. Builders made without arguments read the map of the environment made last,
 * so each test makes an environment before it builds. An environment with an empty map is used
 * where only defaults and builder checks are wanted. A shared helper asserts that a build fails
 * with a given message.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfig;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfigBuilder;
import org.galdevo.stream.plugin.s3.api.S3ResourceConfig;
import org.galdevo.stream.plugin.s3.api.S3ResourceConfigBuilder;
import org.galdevo.stream.plugin.s3.api.S3SinkConfig;
import org.galdevo.stream.plugin.s3.api.S3SinkConfigBuilder;
import org.galdevo.stream.plugin.s3.api.S3SourceConfig;
import org.galdevo.stream.plugin.s3.api.S3SourceConfigBuilder;
import org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfig;
import org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfigBuilder;
import org.galdevo.stream.plugin.s3.model.S3ObjectMessage;
import org.galdevo.stream.plugin.sqs.api.SqsResourceConfig;
import org.galdevo.stream.plugin.sqs.api.SqsResourceConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P10: AWS credentials, the S3 and SQS resources, the S3 source and sink and the S3-SQS listener.
 */
class AwsS3ConfigurationTest {

    /**
     * A source that emits nothing, so a pipeline can be created without any items flowing.
     */
    static final VoltStreamSource<Object> NOTHING = (batchId, consumer, context) -> {};

    @Test
    void resourcesAreConfiguredByNameInAPipeline() {
        // Each resource callback adds its built config here, in the order the assertion below
        // expects.
        List<Object> built = new ArrayList<>();
        // The "resources" list is matched by "name". The s3 entry gives region, endpoint and
        // access keys, and the sqs entry gives only a role, a session name and fromContainer as
        // the string "true".
        Map<String, Object> resources = Map.of("resources", List.of(
                Map.of("name", "s3-client", "s3", Map.of("region", "eu-west-1", "endpoint", "http://minio:9000",
                        "credentials", Map.of("accessKey", "key", "secretKey", "secret"))),
                Map.of("name", "sqs-client", "sqs", Map.of("credentials", Map.of("roleArn", "arn:role",
                        "roleSessionName", "session", "fromContainer", "true")))));
        // createStream only builds the pipeline, and the configure callbacks run during that
        // build. The sqs callback adds a profile name on top of the credentials read from the map.
        TestVoltEnvironment.get(stream -> stream
                .configureResource("s3-client", S3ResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("sqs-client", SqsResourceConfigBuilder.class,
                        builder -> built.add(builder.withCredentialsBuilder(credentials -> credentials.withProfileName("dev")).build()))
                .consumeFromSource(NOTHING)
                .terminateWithSink(item -> {}), resources).createStream();

        // The sqs resource has no region in the map and gets us-east-1. Its credentials combine
        // the role and the parsed fromContainer flag from the map with the profile name "dev" set
        // in code.
        assertEquals(List.of(
                new S3ResourceConfig("eu-west-1", "http://minio:9000",
                        Optional.of(new AWSCredentialsConfig("key", "secret", null, false, false, null, null))),
                new SqsResourceConfig("us-east-1", null,
                        Optional.of(new AWSCredentialsConfig(null, null, "dev", true, false, "arn:role", "session")))), built);

        // An empty map replaces the published configuration, so the builders below see only their
        // defaults: region us-east-1, no endpoint and no credentials.
        TestVoltEnvironment.get(stream -> {}, Map.of());
        assertEquals(new S3ResourceConfig("us-east-1", null, Optional.empty()), S3ResourceConfigBuilder.builder().build());
        assertEquals(new AWSCredentialsConfig(null, null, null, false, true, null, null),
                AWSCredentialsConfigBuilder.builder().withFromInstanceProfile(true).build());
    }

    @Test
    void sourceSinkAndListenerBuildFromTheMap() {
        // One map holds an "s3" and an "s3-sqs-event-listener" source and an "s3" sink. Each
        // no-argument builder reads its own section.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "source", Map.of(
                        "s3", Map.of("bucketName", "in", "prefix", "input/", "s3ResourceName", "s3-client",
                                "deleteOnCommit", true, "initialCheckTime", "2024-01-01T00:00:00Z"),
                        "s3-sqs-event-listener", Map.of("queueUrl", "https://sqs/queue", "s3ResourceName", "s3-client",
                                "sqsResourceName", "sqs-client", "maxMessages", 5, "maxWaitTime", "20s", "downloadContent", true)),
                "sink", Map.of("s3", Map.of("s3ResourceName", "s3-client", "bucketName", "out", "prefix", "output/"))));

        // initialCheckTime is parsed from an ISO-8601 string to an Instant. deleteOnCommit comes
        // from the map, and the false after it is not in the map.
        assertEquals(new S3SourceConfig("in", "input/", true, false, "s3-client", Instant.parse("2024-01-01T00:00:00Z")),
                new S3SourceConfigBuilder().build());
        assertEquals(new S3SinkConfig("s3-client", "out", "output/"), new S3SinkConfigBuilder().build());
        // maxMessages 5 is taken as given, and "20s" becomes Duration.ofSeconds(20).
        assertEquals(new S3SqsEventListenerConfig("s3-client", "sqs-client", "https://sqs/queue", null, true, 5, Duration.ofSeconds(20)),
                new S3SqsEventListenerConfigBuilder().build());

        // The classes of the same names in the plugin.s3 package read the same map sections. They
        // add a region that defaults to us-east-1 and a content type that defaults to
        // application/octet-stream.
        org.galdevo.stream.plugin.s3.S3SourceConfig older = new org.galdevo.stream.plugin.s3.S3SourceConfigBuilder().build();
        assertEquals("in", older.bucketName());
        assertEquals("us-east-1", older.region());
        org.galdevo.stream.plugin.s3.S3SinkConfig olderSink = new org.galdevo.stream.plugin.s3.S3SinkConfigBuilder().build();
        assertEquals("out", olderSink.bucketName());
        assertEquals("application/octet-stream", olderSink.contentType());
    }

    @Test
    void missingFieldsAndBadValuesFailWithTheirMessages() {
        // Nothing comes from the map here, so every required field must be set in code.
        TestVoltEnvironment.get(stream -> {}, Map.of());
        assertMessage("requires field 'bucketName' to be set.", () -> S3SourceConfigBuilder.builder().withS3ResourceName("s3").build());
        assertMessage("requires field 's3ResourceName' to be set.", () -> S3SourceConfigBuilder.builder().withBucketName("b").build());
        assertMessage("requires field 's3ResourceName' to be set.", () -> S3SinkConfigBuilder.builder().withBucketName("b").build());
        assertMessage("requires field 'bucketName' to be set.", () -> new org.galdevo.stream.plugin.s3.S3SinkConfigBuilder().build());
        // The same listener builder is reused. Once queueUrl is set it builds, with maxWaitTime
        // defaulting to one minute.
        S3SqsEventListenerConfigBuilder listener = S3SqsEventListenerConfigBuilder.builder().withS3ResourceName("s3").withSqsResourceName("sqs");
        assertMessage("requires field 'queueUrl' to be set.", listener::build);
        listener.withQueueUrl("https://sqs/queue");
        assertEquals(Duration.ofMinutes(1), listener.build().maxWaitTime());
        // 11 is above the allowed 1 to 10. The next check resets maxMessages to 10, so only the
        // 500ms wait time, below one second, fails.
        assertMessage("'maxMessages' must be between 1 and 10", () -> listener.withMaxMessages(11).build());
        assertMessage("'maxWaitTime' cannot be smaller than 1 second.", () -> listener.withMaxMessages(10).withMaxWaitTimeString("500ms").build());
    }

    @Test
    void objectMessageReadsItsContentOneByteACharacter() {
        // The buffer holds 'x', 'o', 'k' and the byte 0xE9. readByte moves the reader index to 1,
        // so the message content starts at 'o'.
        ByteBuf content = Unpooled.wrappedBuffer(new byte[] {'x', 'o', 'k', (byte) 0xE9});
        content.readByte();
        S3ObjectMessage message = new S3ObjectMessage("in", "a.txt", content, "text/plain", 3, Instant.EPOCH, "tag", Map.of());

        // Each byte becomes one character, so 0xE9 reads as é and three bytes give three
        // characters.
        assertEquals("ok\u00e9", message.asString());
        CharSequence text = message.asAsciiString();
        assertEquals(3, text.length());
        assertEquals('\u00e9', text.charAt(2));
        assertEquals("k\u00e9", text.subSequence(1, 3).toString());
        // Reading the content as text leaves the buffer's reader index where it was.
        assertEquals(1, content.readerIndex());
        // The older message class, with null content type, time, tag and metadata, reads the same
        // text from the same buffer.
        assertEquals("ok\u00e9", new org.galdevo.stream.plugin.s3.S3ObjectMessage("in", "a.txt", content, null, 3, null, null, null).asString());
    }

    /**
     * The expected text need only be contained in the message; the full message is shown when it
     * is not.
     */
    private static void assertMessage(String expected, Runnable build) {
        String message = assertThrows(RuntimeException.class, build::run).getMessage();
        assertTrue(message.contains(expected), message);
    }
}
