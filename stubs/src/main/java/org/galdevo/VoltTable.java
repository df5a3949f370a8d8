// Stand-in for the database client's result table class (org.galdevo.VoltTable), which is not
// published; this project uses it only as the type of the procedure emitters' results.
package org.galdevo;

/**
 * A result table returned by a procedure call.
 */
public class VoltTable {
}
