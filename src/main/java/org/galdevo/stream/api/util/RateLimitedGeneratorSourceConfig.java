package org.galdevo.stream.api.util;

import java.util.function.Function;

import org.galdevo.stream.processor.VoltSP;

/**
 * {@code RateLimitedGeneratorSourceConfig} describes how a generator function is invoked at a fixed rate.
 *
 * <p>The rate source bridges in-memory data generation and controlled ingestion rate.</p>
 *
 * <p><b>Pacing semantics:</b> This source uses a lightweight interval based rate limiter.
 * {@code eventsPerBatch} is a hard cap for generated records per batch,
 * and {@code tps} controls event cadence between emitted records.</p>
 *
 * <p>The generator itself is user supplied, meaning workflows can inject rates,
 * synthetic templates, or any deterministic payload models behind this component.</p>
 *
 */
@VoltSP.Documentation(description = """
        The $source$ source will generate new events at a prescribed rate.""",
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code = """
                        RateLimitedGeneratorSourceConfigBuilder.<String>builder()
                            .withTps(1000.0)
                            .withGenerator(index -> "event")
                            .withEventsPerBatch(100)
                            .withMaxEventCount(10000);
                        """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code = """
                        source:
                          generate:
                            tps: 1000
                            eventsPerBatch: 100
                            maxEventCount: 10000
                            generator: |
                              function process(input) {
                                  return "Hello World " + input + "\\n";
                              }
                        """),
        },
        examples = @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA, inline = """
                stream
                    .consumeFromSource(Sources.generateAtRate(1000, () -> "event")
                        .withEventsPerBatch(100)
                        .build())
                    .terminateWithSink(Sinks.stdout());
                """))
@VoltSP.Source(name = "generate", implementation = "org.galdevo.stream.api.util.RateLimitedGeneratorSource")
public record RateLimitedGeneratorSourceConfig<T>(
        @VoltSP.Documentation.Field(description = "The rate limit in transactions per second", required = true)
        Double tps,

        @VoltSP.Documentation.Field(description = "A Supplier that produces each data item", required = true)
        Function<Integer,  T> generator,

        @VoltSP.Documentation.Field(description = "Number of events to generate per batch", defaultValue = "1000")
        int eventsPerBatch,

        @VoltSP.Documentation.Field(description = "Maximum number of events to generate, default is '0' which means unlimited", defaultValue = "0")
        int maxEventCount
) {
}
