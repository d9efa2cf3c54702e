/*
 * Wraps a DOM Document together with a name and hands both back unchanged. It keeps references
 * only, so changes made to the document through one holder are seen by every holder.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A place holder for the list of validation rules, held as a DOM document.
 */
public class RuleListDefault implements RuleList {

    private static final long serialVersionUID = 1L;
    private Document document;
    private String name;

    public RuleListDefault(final Document document, final String name) {

        this.document = document;
        this.name = name;

    }

    @Override
    public Document getDocument() {

        return this.document;

    }

    @Override
    public Element getDocumentElement() {

        // This delegates straight to the stored document, so a null document makes it throw
        // NullPointerException.
        return this.document.getDocumentElement();

    }

    @Override
    public String getName() {

        return this.name;

    }

}
