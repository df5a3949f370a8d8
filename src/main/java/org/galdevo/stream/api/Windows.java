package org.galdevo.stream.api;

import org.galdevo.stream.api.volt.window.tumbling.TumblingCountingWindowConfigurator;
import org.galdevo.stream.api.volt.window.tumbling.TumblingTimeWindowConfigurator;

/**
 * Starting point for specifying various different Windows. Use
 * {@link Windows#tumblingTimeWindow()} and
 * {@link Windows#tumblingCountWindow()} to get started.
 * <p>
 * Use of any of the above functions will provide with an instance of
 * {@link TumblingTimeWindowConfigurator} or
 * {@link TumblingCountingWindowConfigurator} that provides a "fluent"
 * interface to further configure the above-mentioned Windows.
 * <p>
 * For example,
 *
 * <pre>
 * import org.galdevo.stream.api.Windows;
 *
 * Windows.tumblingCountWindow()
 * </pre>
 *
 */
public interface Windows {

    /**
     * Each call returns a new, unconfigured configurator; the element type E comes from the call
     * site or an explicit type witness.
     */
    static <E> TumblingTimeWindowConfigurator<E> tumblingTimeWindow() {
        return new TumblingTimeWindowConfigurator<E>();
    }

    /**
     * Returns a fresh configurator on every call, so two windows never share settings.
     */
    static <E> TumblingCountingWindowConfigurator<E> tumblingCountWindow() {
        return new TumblingCountingWindowConfigurator<E>();
    }

}
