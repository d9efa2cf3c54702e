/*
 * Two criticality levels, MANDATORY and CONFIRMATION, each carrying the one-letter abbreviation
 * that getAbbriviation returns.
 */
package au.gov.jalritia.stats.constant;

public enum Criticality {
	MANDATORY("M"), CONFIRMATION("C");
	String abbriviation = "";

	Criticality(String abbriviation) {
		this.abbriviation = abbriviation;
	}

	public String getAbbriviation() {
		return abbriviation;
	}
};
