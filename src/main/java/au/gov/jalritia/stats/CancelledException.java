/*
 * Signals a cancelled operation with the fixed message "Operation cancelled".
 */
package au.gov.jalritia.stats;

public class CancelledException extends StatsException {
	public CancelledException() {
		super("Operation cancelled");
	}	
	
	private static final long serialVersionUID = 6695262381975005116L;
	
}
