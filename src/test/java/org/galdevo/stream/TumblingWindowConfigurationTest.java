package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.Windows;
import org.galdevo.stream.api.pipeline.window.EventToLongExtractor;
import org.galdevo.stream.api.pipeline.window.EventToStringExtractor;
import org.galdevo.stream.api.volt.window.tumbling.TumblingWindowTrigger;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.window.api.tumbling.TumblingCountingWindowConfigurator;
import org.galdevo.stream.plugin.window.api.tumbling.TumblingCountingWindowConfiguratorBuilder;
import org.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfigurator;
import org.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfiguratorBuilder;
import org.junit.jupiter.api.Test;

/**
 * P12: the tumbling count and time windows, as plugin configurations and in the pipeline API.
 */
class TumblingWindowConfigurationTest {

    static final Consumer<VoltAggregateBuilder<String>> AGGREGATE = aggregate -> {};
    static final EventToStringExtractor<String> KEY = event -> event.substring(0, 1);

    @Test
    void windowsBuildFromTheMapAndFromCode() {
        Function<String, Instant> eventTime = event -> Instant.EPOCH;
        TestVoltEnvironment.get(stream -> {}, Map.of("window", Map.of(
                "tumbling-count-window", Map.of("maxEventsPerWindow", "100"),
                "tumbling-time-window", Map.of("windowSpan", "5s", "eventTimeSupplier", eventTime))));

        TumblingCountingWindowConfigurator<String> count = TumblingCountingWindowConfiguratorBuilder.<String>builder()
                .withKeyExtractor(KEY).withAggregateDefinition(AGGREGATE).build();
        assertEquals(100, count.maxEventsPerWindow());
        assertEquals("a", count.keyExtractor().apply("abc"));

        TumblingTimeWindowConfigurator<String> time = TumblingTimeWindowConfiguratorBuilder.<String>builder()
                .withAggregateDefinition(AGGREGATE).build();
        assertEquals(Duration.ofSeconds(5), time.windowSpan());
        assertSame(eventTime, time.eventTimeSupplier());

        TestVoltEnvironment.get(stream -> {}, Map.of());
        assertEquals(Duration.ofMinutes(2), TumblingTimeWindowConfiguratorBuilder.<String>builder()
                .withWindowSpanString("2m").withAggregateDefinition(AGGREGATE).build().windowSpan());
    }

    @Test
    void missingFieldsAndBadSpanFailWithTheBuildersMessages() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        String noAggregate = assertThrows(IllegalStateException.class,
                () -> TumblingCountingWindowConfiguratorBuilder.builder().withMaxEventsPerWindow(10).build()).getMessage();
        assertTrue(noAggregate.contains("requires field 'aggregateDefinition' to be set."), noAggregate);
        String noSpan = assertThrows(IllegalStateException.class, () -> TumblingTimeWindowConfiguratorBuilder.builder().build()).getMessage();
        assertTrue(noSpan.contains("requires field 'windowSpan' to be set."), noSpan);

        TestVoltEnvironment.get(stream -> {}, Map.of("window", Map.of("tumbling-time-window", Map.of("windowSpan", "soon"))));
        String badSpan = assertThrows(RuntimeException.class, TumblingTimeWindowConfiguratorBuilder::builder).getMessage();
        assertTrue(badSpan.startsWith("String cannot be parsed to a Duration: 'soon'"), badSpan);
    }

    @Test
    void windowsOfThePipelineApiTakeAPartitionKeyAndNeedARegisteredOperator() {
        org.galdevo.stream.api.volt.window.tumbling.TumblingTimeWindowConfigurator<String> time = Windows.<String>tumblingTimeWindow()
                .withWindowTimeSpan(Duration.ofSeconds(1))
                .withPartitionKey((EventToLongExtractor<String>) event -> (long) event.length());
        assertTrue(time.isPartitioned());
        assertEquals(Long.class, time.getKeyClass());

        org.galdevo.stream.api.volt.window.tumbling.TumblingCountingWindowConfigurator<String> count = Windows.<String>tumblingCountWindow()
                .withMaxEventsPerWindow(2);
        assertFalse(count.isPartitioned());
        assertTrue(count.withPartitionKey(event -> event.charAt(0)).isPartitioned());

        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection("a"))
                .aggregateWithWindow(count)
                .emit(TumblingWindowTrigger.atEndOfWindow)
                .terminateWithSink(aggregate -> {}));
        NullPointerException missing = assertThrows(NullPointerException.class, environment::execute);
        assertTrue(missing.getMessage().startsWith("Cannot find a producer implementation for "), missing.getMessage());
    }
}
