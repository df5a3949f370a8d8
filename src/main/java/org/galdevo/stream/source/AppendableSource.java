/*
 * Exposes an AppendPoint as a pipeline source. configure builds metric tags from the append-point
 * name and the calling thread's id, and registers a graph node. Each process drains the append
 * point into the consumer and counts emitted events. commit clears the uncommitted events, so a
 * batch is replayed on the next process unless commit ran first.
 */
package org.galdevo.stream.source;

import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.execution.metric.NodeGraphRecorder;

public class AppendableSource<E> implements VoltStreamSource<E> {

  private final String trigger;
  private final AppendPoint<E> triggerPoint;

  private Tags tags;

  public AppendableSource(AppendableSourceConfigurator<E> configurator) {
    this.trigger = configurator.appendPointName();
    this.triggerPoint = configurator.appendPoint();
  }

  @Override
  public void configure(ExecutionContext context) {
    // The id of the thread that runs configure becomes the worker tag, so each worker configured
    // on its own thread gets distinct tags.
    long id = Thread.currentThread().getId();
    String entity = "SOURCE@" + trigger;
    // The tags are kept for process and destroy, which expires them.
    this.tags = context.observer().tags().with(BaseTag.SOURCE, entity).with(BaseTag.WORKER, id).create();
    NodeGraphRecorder.registerNodeAndEdge(
      context.observer(),
      entity, entity,
      context.getPipelineName(),
      NodeGraphRecorder.EntityType.WINDOW
    );

  }

  @Override
  public void destroy(ExecutionContext context) {
    context.observer().expireTags(tags);
  }

  @Override
  public void process(long batchId, Consumer<E> consumer, ExecutionContext context) {
    // Only newly polled events are counted; replayed uncommitted ones are not added to EMITTED
    // again.
    int consumed = triggerPoint.consume(consumer);
    context.observer().increment(BaseMetric.EMITTED, consumed, tags);
  }

  @Override
  public CommitResult commit(long batchId, ExecutionContext context) {
    // Always reports COMMITTED, after clearing the delivered events so they are not replayed.
    triggerPoint.commit();
    return CommitResult.COMMITTED;
  }
}
