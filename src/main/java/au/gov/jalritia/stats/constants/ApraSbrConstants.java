package au.gov.jalritia.stats.constants;

/**
 * Root, element and attribute names. ApraXbrlConstants repeats most of these values, so a change
 * here does not reach that copy.
 */
public interface ApraSbrConstants {

    // Roots :-
    String XBRL21                   = "xbrl2.1";                   // TODO check all usages to ensure correct
    String XBRL20                   = "xbrl2.0";                   // TODO check all usages to ensure correct
    String OTHER                    = "other";                     // TODO check all usages to ensure correct
    String REUSE                    = "reuse";                     // TODO check all usages to ensure correct
    String INTERNAL                 = "internal";                  // TODO check all usages to ensure correct
    String GROUP                    = "group";                     // TODO check all usages to ensure correct

    // Refs:-
    String NUMERIC_CONTEXT          = "numericContext";                    // TODO check all usages to ensure correct
    String ENTITY                   = "entity";                   // TODO check all usages to ensure correct
    String IDENTIFIER               = "identifier";                // TODO check all usages to ensure correct
    String SEGMENT                  = "segment";                   // TODO check all usages to ensure correct
    String PERIOD                   = "period";                    // TODO check all usages to ensure correct
    String INSTANT                  = "instant";                   // TODO check all usages to ensure correct
    String UNIT                     = "unit";                      // TODO check all usages to ensure correct
    String MEASURE                  = "measure";                   // TODO check all usages to ensure correct
    String APRA_REPORTING_CONSOLIDATION = "reportingConsolidation"; // TODO check all usages to ensure correct
    String SCENARIO                 = "scenario";                  // TODO check all usages to ensure correct
    String APRA_RETURN              = "return";       // TODO check all usages to ensure correct
    /**
     * APRA_FORM and FORM_PARAM share the value "form", so the two cannot be told apart by value
     * alone.
     */
    String APRA_FORM           		= "form"; // TODO check all usages to ensure correct
        
    // Attributes
    String CODE                     = "code";                      // TODO check all usages to ensure correct
    String VERSION                  = "version";                   // TODO check all usages to ensure correct
    String TYPE                     = "type";
        
    // Constants
    String FORM_PARAM               = "form";

}
