/*
 * Operand kinds, of which only MONETARY and DOUBLE count as numeric. hasMatching tests whether
 * this kind is among its arguments and gives false when none are passed.
 */
package au.gov.jalritia.stats.constant;

public enum OperandDataType {
	MONETARY, DOUBLE, STRING, NULL;

	public boolean isNumeric() {
		return ( ( this == MONETARY || this == DOUBLE ) ? true : false );
	}

	public boolean hasMatching(OperandDataType... values) {
		for (OperandDataType value : values) {
			if (this == value) {
				return true;
			}
		}
		return false;
	}
}
