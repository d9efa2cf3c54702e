/*
 * Runs validation rules and returns either the result document or an overall return code.
 */
package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.StatsException;

import org.w3c.dom.Document;

public interface DvProcessor {
  public Document evaluateRules() throws StatsException;
  public DvReturnCode evaluateRules(long staffID, long transID)  throws StatsException;
}
