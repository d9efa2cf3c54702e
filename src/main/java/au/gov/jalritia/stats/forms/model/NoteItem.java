/*
 * Holds a single free-text comment for a form and reads and writes it as the first CDATA section
 * inside a "comment" XML element. The note starts empty, and every change made through setText
 * notifies the form listener that the form has been modified.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;
import au.gov.jalritia.stats.util.DomUtil;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;

public class NoteItem extends BaseItem {

    private String note = "";
    private FormListener listener;

    public NoteItem(FormListener listener) {
        super("comment");
        this.listener = listener;
    }

    @Override
    public void clear() throws FormException {
        super.clear();
    }

    @Override
    public void load(Element element, FieldConflictHandler importConflictHandler) throws FormException {
        // Load only when not importing and the note has no data yet
        if (importConflictHandler == null && StringUtils.isEmpty(note)) {
            // loading first cdata section in <comment>
            CDATASection data = (CDATASection) DomUtil.getFirstMatchingDecendent(element, 8, null);
            if (data != null) {
                setText(data.getData());
            }
        }
    }

    @Override
    public void save(Element parent) throws FormException {
        // An empty note writes no element at all, so a later load finds nothing to read and the
        // note stays "".
        if (StringUtils.isNotEmpty(note)) {
            Element ele = createChild(parent, "comment", false);
            //currently we're only saving/loading 1st cdata section
            createCDATAChild(ele, getText());
        }
    }

    public void setText(String note){
        this.note = note;
        listener.modified(true);
    }
    public String getText(){
        return note;
    }
}
