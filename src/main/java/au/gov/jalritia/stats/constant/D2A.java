/*
 * Shared limits: at most twenty fraction digits, and CRLF as the line delimiter.
 */
package au.gov.jalritia.stats.constant;

public interface D2A {
	public static final int MAX_FRACTION_DIGIT_ALLOWED = 20;
	
	public static final String LINE_DELIMITER = "\r\n";	
}
