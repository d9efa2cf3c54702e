/*
 * Five names for ways of ordering a return list, each a two-level grouping such as by return then
 * by revision. Each constant's value is the same text as its name.
 */
package au.gov.jalritia.stats.constants;

public interface ReturnListType {

	public static final String	BY_RETURN_THEN_REVISION		= "BY_RETURN_THEN_REVISION";
	public static final String	BY_CONSOLIDATION_THEN_FORM	= "BY_CONSOLIDATION_THEN_FORM";
	public static final String	BY_CONSOLIDATION_THEN_PERIOD	= "BY_CONSOLIDATION_THEN_PERIOD";
	public static final String	BY_PERIOD_THEN_CONSOLIDATION	= "BY_PERIOD_THEN_CONSOLIDATION";
    public static final String BY_RETURN_THEN_FORM = "BY_RETURN_THEN_FORM";
	
}
