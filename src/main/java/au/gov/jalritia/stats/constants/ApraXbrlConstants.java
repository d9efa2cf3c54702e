package au.gov.jalritia.stats.constants;

/**
 * Holds the same values as the matching names in ApraSbrConstants but none of its roots. The two
 * are separate copies and must be changed together to stay equal.
 */
public interface ApraXbrlConstants {

    // Refs:-
    String GROUP                    = "group";                     // TODO check all usages to ensure correct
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
     * Shares its value with FORM_PARAM below.
     */
    String APRA_FORM           		= "form"; // TODO check all usages to ensure correct
        
    // Attributes
    String CODE                     = "code";                      // TODO check all usages to ensure correct
    String VERSION                  = "version";                   // TODO check all usages to ensure correct
    String TYPE                     = "type";
        
    // Constants
    String FORM_PARAM               = "form";

}
