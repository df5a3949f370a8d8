package org.galdevo.stream.plugin.beats.api;

import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.JAVA;
import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.YAML;

import java.time.Duration;
import java.util.function.Function;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Configuration;
import org.galdevo.stream.processor.VoltSP.Documentation.Example;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Source;

/**
 * Configuration for a beats source engine.
 *
 * @param <T> type of the message output from the source
 */
@Source(
        name = "beats",
        implementation = "org.galdevo.stream.plugin.beats.BeatsStreamSource")
@Documentation(
        description =
                "The $source$ source receives data from Elastic Beats agents.\n",
        configurations = {
                @Configuration(
                        language = JAVA,
                        code =
                                "BeatsSourceConfigBuilder.<BeatsMessage>builder()\n"
                                        + "     .withAddress(\"0.0.0.0\", 123)\n"
                                        + "     .withClientInactivityTimeout(Duration.ofSeconds(42))\n"
                                        + "     .withExceptionHandler(exceptionHandler)\n"
                                        + "     .withDecoder(identity)\n"),
                @Configuration(
                        language = YAML,
                        code =
                                "source:\n" +
                                        "  beats:\n" +
                                        "    address: \"0.0.0.0:514\"\n" +
                                        "    clientInactivityTimeout: \"PT1S\"\n"),
        },
        examples = {
                @Example(
                        language = JAVA,
                        inline = "\n" +
                                "```java\n" +
                                "// Print beats messages to stdout but only if \"some.key\" is present in message metadata.\n" +
                                "stream\n" +
                                "     .consumeFromSource(BeatsSourceConfigBuilder.<BeatsMessage>builder()\n" +
                                "         .withAddress(\"0.0.0.0\", 5044)\n" +
                                "         .withClientInactivityTimeout(100, TimeUnit.SECONDS)\n" +
                                "         .withDecoder(Function.identity())\n" +
                                " )\n" +
                                " .processWith((VoltStreamFunction<BeatsMessage, String>) (beatsMessage, consumer, context) -> {\n" +
                                "         if (beatsMessage.getMap().containsKey(\"some.key\")) {\n" +
                                "             consumer.consume(beatsMessage.getMessage());\n" +
                                "         }\n" +
                                " })\n" +
                                " .terminateWithSink(Sinks.stdout());\n" +
                                "```\n"),
        }
)
public record BeatsSourceConfig<T>(
        @Field(description = "Sets the listening address in `host:port` format.",
                required = true) HostAndPort address,
        @Field(description = "Time after which inactive connections will be closed.",
                defaultValue = "30s") Duration clientInactivityTimeout,
        @Field(description =
                "Decoder to be applied to Beats data payloads received.\n"
                        + "Examples are decoders that convert incoming data to string or to byte arrays.\n",
                required = true) Function<BeatsMessage, T> decoder,
        @Field(description =
                "Custom exception handler enabling interception of all errors related to this source.\n") ExceptionHandler exceptionHandler
) {
}
