/*
 * Declares the component-less configuration record for the sink registered as "memory", backed by
 * MemorySink. Its documentation, Java and YAML snippets and an MQTT-fed pipeline example are
 * carried as annotation text. The example is only a string, so the builder and method names inside
 * it are not checked by the compiler.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.processor.VoltSP;

/**
 * With no components, the YAML form is an empty map. Items collected by a MemorySink can be read
 * back only through copy() on that same instance, which is why a Java pipeline holding the
 * reference is usually needed.
 */
@VoltSP.Documentation(
        description =
        """
        The $sink$ sink captures all stream items into an in-memory list.

        This is useful for testing or scenarios where bounded streams can be held in memory.

        Typically requires java based pipeline with code that extracts the data from the sink, e.g. displaying
         data to the user through a custom web server.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code =
                """
                MemorySink<String> sink = new MemorySink<>();
                """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code =
                """
                sink:
                  memory: {}
                """),
        },
        examples = {
            @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA, inline =
                """

                ```java
                stream
                    .withName("Read data from Mqtt")
                    .consumeFromSource(MqttSourceConfigBuilder.<MqttPublishMessage>builder()
                        .withGroupName(groupName)
                        .withTopicFilter(topicFilter)
                    )
                    .processWith(MqttPublishMessage::payload)
                    .processWith(ReadFromMqttAndNeverFinishCommitPipeline::convertByteBufferToString)
                    .terminateWithSink(new MemorySink<>());
                ```
                """
            ),
        }
)
@VoltSP.Sink(
        name = "memory",
        implementation = "org.galdevo.stream.sink.MemorySink"
)
public record MemorySinkConfig() {
}
