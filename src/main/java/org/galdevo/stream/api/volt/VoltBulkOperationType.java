/*
 * Chooses between plain insert and upsert for bulk table writes.
 */
package org.galdevo.stream.api.volt;

public enum VoltBulkOperationType {
    INSERT, UPSERT;

    public boolean isUpsert() {
        return this == UPSERT;
    }
}
