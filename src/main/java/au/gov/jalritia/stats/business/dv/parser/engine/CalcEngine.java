/*
 * Declares a rule evaluator that turns a rule and a form context into a return code, and exposes
 * its data source and attribute values.
 */
package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.processor.DvReturnCode;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.dv.processor.Rule;

import java.util.Map;

public interface CalcEngine {


	public Map<String, String> getAttributeValueMap();

	public DvReturnCode evaluateResult(FormContext fContext, Rule rule);

	ProcessDataSource getDataManager();

}
