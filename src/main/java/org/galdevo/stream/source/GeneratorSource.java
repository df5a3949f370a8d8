/*
 * Base for sources that produce elements from code instead of an external input. Subclasses supply
 * hasNext and next. configure creates tags named after the concrete class and registers a graph
 * node. The first process call emits every element, records the count and cancels the execution,
 * and destroy expires the tags.
 */
package org.galdevo.stream.source;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.execution.metric.NodeGraphRecorder;

public abstract class GeneratorSource<T> implements VoltStreamSource<T> {

  /**
   * Built in configure and needed by process and destroy, so configure has to run first.
   */
  protected Tags sourceTags;

  protected abstract T next();

  protected abstract boolean hasNext();

  @Override
  public void configure(ExecutionContext context) {
    // Tags use the concrete subclass name, for example IterableSource, not GeneratorSource.
    sourceTags = context.observer().tags()
      .with(BaseTag.SOURCE, getClass().getSimpleName())
      .create();
    Observer observer = context.observer();
    // Every subclass is registered under the same label and entity type.
    NodeGraphRecorder.registerNodeAndEdge(
      observer,
      "Random number generator",
      "Random number generator",
      context.getPipelineName(),
      NodeGraphRecorder.EntityType.RANDOM
    );
  }

  @Override
  public void destroy(ExecutionContext context) {
    context.observer().expireTags(sourceTags);
  }

  @Override
  public void process(long batchId, Consumer<T> consumer, ExecutionContext context) {
    int emittedTotal = 0;
    // Drains the whole generator in one call, so the batch holds all elements; the loop returns
    // only once hasNext is false.
    while (hasNext()) {
      T next = next();
      consumer.consume(next);
      emittedTotal++;
    }
    context.observer().increment(BaseMetric.EMITTED, emittedTotal, sourceTags);
    // Cancelling after the drain ends the execution, since there is nothing left to emit.
    context.execution().cancel();
  }
}
