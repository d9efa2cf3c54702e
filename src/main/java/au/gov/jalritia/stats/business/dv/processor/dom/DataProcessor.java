/*
 * Collects work from a return element in storeStatus, then runs it in processReturn.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.business.dv.DVException;

import org.w3c.dom.Element;

public interface DataProcessor {
    public void storeStatus(Element element);

    public void processReturn() throws DVException;
}
