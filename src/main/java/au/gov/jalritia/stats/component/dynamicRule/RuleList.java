/*
 * A contract for a named list of rules held as a DOM Document, marked Serializable for Java
 * serialization.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface RuleList extends Serializable {

    public Document getDocument();

    public Element getDocumentElement();

    public String getName();

}
