package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;

/**
 * 
 * This function gets data from the source (a file, Kafka or similar) from a 
 * given offset and pushes them to the downstream.
 * 
 *
 */
public interface StreamSource extends Operator {

    /**
     * Asks to pull records from offset to maxOffset and push them to the out consumers.
     * @param maxOffset
     * @param out
     * @param cxt
     */
    public void process(long maxOffset, Consumer<Object> out, ExecutionContext cxt) ;
    
    /**
     * Notify a commit call for the batchID
     * 
     * @param batchId
     * @param cxt
     */
    default CommitResult commit(long batchId, ExecutionContext cxt) {
        // The default commit always reports success. A source that tracks offsets must override it
        // to record progress for this batch.
        return CommitResult.COMMITTED;
    }
    
    
    /**
     * Sources start the pipeline and are asked to process up to maxOffset rather than fed single
     * tuples.
     */
    @Override
    default Type getType() {
        return Type.SOURCE;
    }
}
