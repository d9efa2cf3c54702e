// Stands in for the form packages that the regulator's D2A server serves: what every stand-in form class shares.
package stubs.forms;

import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;
import au.gov.jalritia.stats.forms.ValidationEditor;
import au.gov.jalritia.stats.forms.model.FormItem;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * A form whose concrete class holds its model in the private field myModel and builds its GUI; code, name
 * and version are fixed here, every other Form method goes to the model.
 */
public abstract class StandInForm implements Form {

    private final String code;
    private final String name;
    private final String version;

    protected StandInForm(String code, String name, String version) {
        this.code = code;
        this.name = name;
        this.version = version;
    }

    /** The concrete form's myModel. */
    protected abstract FormItem model();

    /** Adds a labelled text field as row <code>row</code> of a GridBagLayout page. */
    protected static JTextField addField(JPanel page, int row, String label) {
        page.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
        JTextField field = new JTextField(18);
        field.setToolTipText(label);
        page.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
        return field;
    }

    public String getCode() { return code; }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public boolean isModified() { return model().isModified(); }

    public void setListener(FormListener listener) { model().setListener(listener); }

    public void setPeriod(String periodHtml) throws FormException { model().setPeriod(periodHtml); }

    public String getPeriod() throws FormException { return model().getPeriod(); }

    public void setEntity(String abn, String partyId, String entityName) throws FormException { model().setEntity(abn, partyId, entityName); }

    public String getABN() throws FormException { return model().getABN(); }

    public String getPartyID() throws FormException { return model().getPartyID(); }

    public String getEntityName() throws FormException { return model().getEntityName(); }

    public void setReportingConsolidation(String reportingConsolidationID, String reportingConsolidation) throws FormException { model().setReportingConsolidation(reportingConsolidationID, reportingConsolidation); }

    public String getReportingConsolidationID() throws FormException { return model().getReportingConsolidationID(); }

    public String getReportingConsolidation() throws FormException { return model().getReportingConsolidation(); }

    public void setSectorHierarchy(List<String> sectorHierarchy) throws FormException { model().setSectorHierarchy(sectorHierarchy); }

    @SuppressWarnings("unchecked")
    public List<String> getSectorHierarchy() throws FormException { return model().getSectorHierarchy(); }

    public void setScaleFactor(int scaleFactor) throws FormException { model().setScaleFactor(scaleFactor); }

    public int getScaleFactor() throws FormException { return model().getScaleFactor(); }

    public void setPrecision(int precision) throws FormException { model().setPrecision(precision); }

    public int getPrecision() throws FormException { return model().getPrecision(); }

    public void setUnit(String unit) throws FormException { model().setUnit(unit); }

    public String getUnit() throws FormException { return model().getUnit(); }

    public void setSubmissionType(String submissionType) throws FormException { model().setSubmissionType(submissionType); }

    public String getSubmissionType() throws FormException { return model().getSubmissionType(); }

    public void setExecutionContextExternal(boolean externalExecution) throws FormException { model().setExecutionContextExternal(externalExecution); }

    public void save(Element parent) throws FormException { model().save(parent); }

    public void load(Element parent, FieldConflictHandler fieldConflictHandler) throws FormException { model().load(parent, fieldConflictHandler); }

    public void xbrlImport(Element parent, FieldConflictHandler fieldConflictHandler) throws FormException { model().xbrlImport(parent, fieldConflictHandler); }

    public List<ValidationEditor> getValidationEditors() throws FormException { return model().getValidationEditors(); }

    public Pageable getPageable(PageFormat pf) { return model().getPageable(pf); }

    public void prepareForPrinting(boolean printing) throws FormException { model().prepareForPrinting(printing); }

    public void setFormEnabled(boolean enabled) throws FormException { model().setEnabled(enabled); }
}
