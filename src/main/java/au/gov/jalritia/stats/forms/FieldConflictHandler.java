package au.gov.jalritia.stats.forms;

import au.gov.jalritia.stats.CancelledException;

/**
 * Import conflict handler: is notified of field conflicts.
 */
public interface FieldConflictHandler {
	/**
	 * Conflicts are collected as they are found. Nothing is resolved until resolve() runs after
	 * the whole load or import.
	 */
	public void add(FieldConflict fieldConflict);

	/**
	 * Called after the entire load/import process completes.
	 * 
	 * @throws CancelledException
	 */
	public void resolve() throws CancelledException;
}
