/*
 * Scope key kinds, tested by declaration order: isValid accepts FORM through CONTYPE and
 * isAcceptableTime accepts PERIOD through WEEK, so reordering the constants changes both. The
 * relax methods turn an unknown name into false or EMPTY instead of throwing.
 */
package au.gov.jalritia.stats.constant;

import java.util.EnumSet;

public enum ScopeKeyType {

	FORM, ENTITY, TIME, RPTSUB, CONTYPE, PERIOD, YEAR, QUARTER, MONTH, WEEK, EMPTY;

	public final boolean hasValue() {
		return ( this == EMPTY ? false : true );
	}

	public final boolean isValid() {
		return ( EnumSet.range(FORM, CONTYPE).contains(this) ? true : false );
	}

	public final boolean isAcceptableTime() {
		return ( EnumSet.range(PERIOD, WEEK).contains(this) ? true : false );
	}

	public final boolean relaxEquals(String val) {
		try {
			return equals(valueOf(val));
		} catch (Exception ex) {
			return false;
		}
	}

	public final ScopeKeyType relaxValueOf(String val) {
		try {
			// A null name also gives EMPTY, since the NullPointerException that valueOf throws is
			// caught here.
			return valueOf(val);
		} catch (Exception ex) {
			return EMPTY;
		}
	}
}
