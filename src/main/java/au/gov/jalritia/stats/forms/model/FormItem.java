package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.forms.BasicLabelUiPrintFix;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;
import au.gov.jalritia.stats.forms.ValidationEditor;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormUtil;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/** Handles all aspects of a Form's Model and GUI.  It is composite of Item's.
 * @see TableModel
 */
@SuppressWarnings("unchecked")
public class FormItem extends BaseItem implements FormListener {

    private static final Logger logger = Logger.getLogger(FormItem.class);

    /**
     * Reference to the Form containing the views and representation for this
     * FormItem.
     */
    private final Form myForm;

    private final FormController myController;

    private final JCheckBox myNilForm;

    private String myReportingConsolidationType = "";
    private String myReportingSub = "";

    /**
     * Creates the item for the given form and listens to its nil form checkbox.
     */
    public FormItem(Form form, JCheckBox nilForm) {
        super(form.getCode());
        myForm = form;
        myController = new FormController(this);
        myNilForm = nilForm;
        // The controller must exist before its nil form listener can be registered on the
        // checkbox.
        nilForm.addItemListener(myController.getNilFormItemListener());
    } // end method constructor

    /**
    * Returns the form of this item.
    * @return form the form that the user can interact with.
    */
    public Form getForm() {
        return myForm;
    } // end method getForm

    @Override
    public Component getGUI() {
        return getForm().getGUI();
    } // end method getGUI

    /**
     * <code>refreshNilFormSelected</code> refreshes the form for a nil(empty)
     * form. If the nil form checkbox is selected the form is disabled,
     * otherwise it is enabled.
     * @return <code>isSelected</code> whether the nil form checkbox is selected
     */
    public boolean refreshNilFormSelected() {
        // An error while enabling or disabling is only logged, and the checkbox state is still
        // returned.
        boolean isNilSelected = myNilForm.isSelected();
        try {
            setEnabled(!isNilSelected);
        } catch (FormException e) {
            LogMgr.logError("error refreshing form for nil form", e);
        }
        return isNilSelected;
    }

    /**
     * Set period.
     */
    public void setPeriod(String XBRLPeriod) throws FormException {
        myXBRLPeriod = XBRLPeriod;
        modified(true);
    } // end setPeriod
    private String myXBRLPeriod = "";

    /**
     * @return the period of the form
     */
    public String getPeriod() throws FormException {
        return myXBRLPeriod;
    } // end getPeriod


    /**
     * Allow the entity on the form to be specified
     * @param ABN - either the Australian Business Number or "AR 000 000 000"
     * @param partyID - the party identifier of the entity
     * @param name - the entity's name as per ASIC.
     */
    public void setEntity(String ABN, String partyID, String name) throws FormException {
        myABN = ABN;
        myPartyID = partyID;
        myEntityName = name;
        modified(true);
    } // end method setEntity
    private String myABN = "";
    private String myPartyID = "";
    private String myEntityName = "";
    private String myReturnID = "";

    public String getABN() throws FormException {
        return myABN;
    } // end method getABN

    public String getPartyID() throws FormException {
        return myPartyID;
    } // end method getPartyID


    public String getEntityName() throws FormException {
        return myEntityName;
    } // end method getEntityName

    public String getReturnID() throws FormException {
        return myReturnID;
    } // end method getReturnID

    /**
     * Sets the entity's return ID.
     */
    public void setReturnID(String returnID) throws FormException {
        // Unlike most setters here, this does not mark the form modified. The same holds for
        // setSectorHierarchy, setReportingSub and setReportingConsolidationType.
        myReturnID = returnID;
    } // end method setReturnID

    /**
     * Set reporting consolidation. Consolidation scope of entity for which data
     * is accumulated for reporting
     * @param reportingConsolidationID code defining scope.
     * @param reportingConsolidation textual description of scope.
     */
    public void setReportingConsolidation(String reportingConsolidationID, String reportingConsolidation) throws FormException {
        myReportingConsolidationID = reportingConsolidationID;
        myReportingConsolidation = reportingConsolidation;
        modified(true);
    } // end method setReportingConsolidation
    private String myReportingConsolidationID = "";
    private String myReportingConsolidation = "";

    public String getReportingConsolidationID() throws FormException {
        return myReportingConsolidationID;
    } // end method getReportingConsolidationID

    public String getReportingConsolidation() throws FormException {
        return myReportingConsolidation;
    } // end method getReportingConsolidation

    /**
     * Sets the Sector Hierarchy.
     */
    public void setSectorHierarchy(List sectorHierarchy) throws FormException {
        mySectorHierarchy = sectorHierarchy;
    } // end method setSectorHierarchy
    private List mySectorHierarchy = null;

    public List getSectorHierarchy() throws FormException {
        return mySectorHierarchy;
    } // end method getSectorHierarchy

    /**
     * Set the scale factor to the power of 10 (XBRL Scale Factor).
     */
    public void setScaleFactor(int exponent) throws FormException {
        myScaleFactor = exponent;
        modified(true);
    } // end method setScaleFactor
    private int myScaleFactor = 0;

    public int getScaleFactor() throws FormException {
        return myScaleFactor;
    } // end method getScaleFactor

    /**
     * Set the precision (number of decimal places) of the form.
     */
    public void setPrecision(int precision) throws FormException {
        myPrecision = precision;
        modified(true);
    } // end method setPrecision
    private int myPrecision = 0;

    public int getPrecision() {
        return myPrecision;
    } // end method getPrecision

    /**
     * @return a displayable representation of the scale factor
     */
    public String getScaleFactorText() throws FormException {
        int sf = getScaleFactor();
        // Values outside the tables fall back to plain numbers. Scale 3 with precision 2 gives
        // "Thousands to Two Decimal Places", scale 9 with precision 8 gives "9 to 8 Decimal
        // Places", and precision 0 adds nothing.
        String sfText = sf >= 0 && sf < scaleText.length ? scaleText[sf] : Integer.toString(sf);
        int p = getPrecision();
        String pText = p >= 0 && p < precisionText.length ? precisionText[p] : " to " + p + " Decimal Places";
        return sfText + pText;
    }
    private static final String[] scaleText = {"Whole Dollars", "Tens", "Hundreds", "Thousands", "Tens of Thousands", "Hundreds of Thousands", "Millions"};
    private static final String[] precisionText = {"", " to One Decimal Place",  " to Two Decimal Places", " to Three Decimal Places", " to Four Decimal Places", " to Five Decimal Places", " to Six Decimal Places"};

    /**
     * Sets the unit for the form.
     */
    public void setUnit(String unit) throws FormException {
        myUnit = unit;
        modified(true);
    } // end method setUnit

    private String myUnit = "";

    /**
     * @return the unit (type of data) for the form
     */
    public String getUnit() throws FormException {
        return myUnit;
    } // end method getUnit

    /**
     * Sets the submission type (actual).
     */
    public void setSubmissionType(String submissionType) throws FormException {
        mySubmissionType = submissionType;
        // A budget submission clears the nil checkbox before disabling it, so a budget form is
        // never left marked nil.
        boolean isBudget = submissionType.equals("budget"); // A budget submission can't be a nil form
        if (isBudget && myNilForm.isSelected()) myNilForm.setSelected(false);
        myNilForm.setEnabled(!isBudget);
        modified(true);
    }
    private String mySubmissionType = "actual";

    /** @return the submission type for the form */
    public String getSubmissionType() throws FormException {
        return mySubmissionType;
    }

    public void setExecutionContextExternal(boolean external) throws FormException {
        myIsExecutionContextExternal = external;
    }
    private boolean myIsExecutionContextExternal = true;
    protected boolean isExecutionContextExternal() { return myIsExecutionContextExternal; }

    /**
     * Return a list of all ValidationEditor's with errors on the
     * Form. This method handles two different type of errors: direct and table
     * scope.
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationEditor> getValidationEditors() throws FormException {

        List<ValidationEditor> validationEditors = new ArrayList<ValidationEditor>();
        
        for (Iterator i = items(); i.hasNext(); ) {

            Object o = i.next();

            // If they are NOT Table Items, then we are only interested in Validation Item's.
            if (o instanceof ValidationItem) {
                ValidationItem validationItem = (ValidationItem)o;
                if(validationItem.hasError())
                    validationEditors.add(validationItem.getValidationEditor());
            }
            
            // If they ARE Table Items, then we must interrogate them for rows in error.
            if (o instanceof TableItem) {
                TableItem tableItem = (TableItem)o;
                TableModel tableModel = tableItem.getModel();
                List<ValidationItem> validationItems = tableItem.getModel().getValidationItems();
                
                for(ValidationItem validationItem : validationItems) {
                    if (validationItem.hasError()) {
                        ValidationEditor editor = validationItem.getValidationEditor();
                        // The error rows and combo context map are set again on each call,
                        // replacing what the editor held before.
                        editor.setErrorRows(tableModel.getErrorRows(validationItem.getRule()));
                        editor.setComboContextMap(tableModel.getComboContextMap(validationItem.getRule()));
                        validationEditors.add(editor);
                    }
                }
            }
        }
        return validationEditors;
    }   // end method getValidationEditors

    public Pageable getPageable(PageFormat portrait)
    {
        try {
            // Any failure is logged and gives null, so callers must check for it.
            return myController.getPageable(portrait);
        }
        catch (Exception e) {
            LogMgr.log("Can't print Form.", e);
            return null;
        }
    }   // end method getPageable

    @Override
    public void save(Element parent) throws FormException {
        Element formEle = parent.getOwnerDocument().createElement("form");
        // createFormElement appends formEle to parent before the group is built. The nil state it
        // returns decides whether items are saved.
        boolean isNil = createFormElement(parent, formEle);
        Element groupEle = createGroupElement(parent);
        formEle.appendChild(groupEle);
        // A nil form still writes the group element with its attributes, but no child items.
        if (!isNil) super.save(groupEle);
        modified(false);
    }

    private Element createGroupElement(Element parent) throws FormException {
        Element groupEle = parent.getOwnerDocument().createElement("group");
        groupEle.setAttribute("reportingConsolidationID", getReportingConsolidationID());
        groupEle.setAttribute("reportingConsolidation", getReportingConsolidation());
        groupEle.setAttribute("scaleFactor", ""+getScaleFactor());
        groupEle.setAttribute("unit", getUnit());
        groupEle.setAttribute("precision", Integer.toString(getPrecision()));
        groupEle.setAttribute("reportingConsolidationType", getReportingConsolidationType());
        groupEle.setAttribute("reportingSub", getReportingSub());
        return groupEle;
    }

    private boolean createFormElement(Element parent, Element formEle) throws FormException {
        formEle.setAttribute("code", getForm().getCode());
        formEle.setAttribute("name", getForm().getName());
        formEle.setAttribute("version", getForm().getVersion());
        // The import source is truncated to 10 characters
        formEle.setAttribute("d2aImportSource", getSource().substring(0, (getSource().length()>10?10:getSource().length())));
        // Only the last 8 characters of the build version are kept. For example, "1234567890"
        // gives "|34567890" and a client version of "5.3.1|34567890", which is 14 characters and
        // well under the 30-character limit.
        String hudson = StatsProperties.getInstance().getProperty("hudson.build.version");
        String buildVersionSuffix = "";
        if ((hudson != null) && (hudson.length() > 0)) {
            buildVersionSuffix = "|" + hudson.substring(Math.max(0, hudson.length()-8), hudson.length());    // last 8 characters of the build version
        }
        String v = "5.3.1" + buildVersionSuffix;
        // The client version is truncated to 30 characters
        formEle.setAttribute("d2aClientVersion", v.substring(0, (v.length()>30 ? 30 : v.length())));
        boolean isNil = myNilForm.isSelected();
        formEle.setAttribute("formType", isNil ? "nil" : getSubmissionType());
        parent.appendChild(formEle);
        return isNil;
    }

    /**
     * Loads the form data from the given form element. Without a conflict
     * handler the form is cleared first.
     */
    @Override
    public void load(Element formEle, FieldConflictHandler importConflictHandler) throws FormException {

        // With a conflict handler, existing values are kept and clashes go to the handler. Without
        // one, the form starts empty.
        if (importConflictHandler == null) clear();

        String formType = formEle.getAttribute("formType");
        // A nil form reads no group data. Only the nil checkbox is set, and with a conflict
        // handler the existing values stay in place.
        if (!formType.equalsIgnoreCase("nil")) {
            myNilForm.setSelected(false);
            try {
                Element groupEle = DomUtil.getFirstDecendentWithTag(formEle, "group");

                // Discover the scale factor difference between our current form and the import XML.
                myImportScaleFactor = Integer.parseInt(groupEle.getAttribute("scaleFactor")) - getScaleFactor();
                // The scale factor difference stays set while importDescendentItems runs, so child
                // items can rescale values through getLoadScaleFactor. For example, a file group
                // at scaleFactor 6 loaded into a form at 3 gives 3.
                try {
                    importDescendentItems(this, groupEle, importConflictHandler);
                } finally {
                    // Reset, also when an item fails to load, so that later entries, loads and
                    // imports do not rescale values by an old difference.
                    myImportScaleFactor = 0;
                }
                
            } catch (StatsException e) {
                throw new FormException("The import file contains invalid data for form " +
                                        formEle.getAttribute("code") + ": " + formEle.getAttribute("name"), e);
            }
        } else {
            myNilForm.setSelected(true);
        }
    }

    private int myImportScaleFactor = 0;

    int getLoadScaleFactor() { return myImportScaleFactor; }

    private void importDescendentItems(Item parent, Element ele, FieldConflictHandler importConflictHandler) throws FormException {
        NodeList children = ele.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;

            Element e = (Element) n;
            Item item = getImportItem(parent, e);
            if (item != null) {
                item.load(e, importConflictHandler);
                importDescendentItems(item, e, importConflictHandler);
            }
        }
    }

    private Item getImportItem(Item parent, Element ele) throws FormException {

        String key = ele.getAttribute("code");
        logger.debug("Element Attribute[CODE="+key+"]");
        if (parent instanceof TableItem) {
            TableItem tableItem = (TableItem)parent;
            List<ValidationItem> tableValidationItems = tableItem.getModel().getValidationItems();
            // A table with no validation rules ignores any validation data in its rows.
            if (tableValidationItems.isEmpty()) {
                return null;
            }
            NodeList validations = ele.getElementsByTagName("validation");
            // The seq attribute is 1-based and must hold an integer. If it is missing or empty,
            // parseInt throws NumberFormatException, which is not wrapped in a FormException.
            processTableValidationErrors(tableItem, validations, Integer.parseInt(ele.getAttribute("seq")));
            importTableValidationErrors(tableValidationItems, validations);
            // Table rows always return null, so importDescendentItems does not recurse into them.
            // Their validation results are applied here instead.
            return null;
        } else if (key.length() == 0) {
            key = ele.getTagName();
            if (key.equalsIgnoreCase("validation")) {
                String ruleName = ele.getAttribute("ruleName");
                key = StringUtils.isNotEmpty(ruleName) ? ruleName : DomUtil.getText(ele);
            } else if (key.equalsIgnoreCase("comment") && parent instanceof ValidationItem) {
                setCommentNote(parent, key, DomUtil.getText(ele));
            }
        }
        Item item = parent.getItem(key);
        logger.debug("key="+key+", item " + (item!=null?"is "+item.getClass().getName():"not found."));
        return item;
    } // end method getImportItem

    private void importTableValidationErrors(List<ValidationItem> tableValidations, NodeList validations) {
        final Map<String, Element> tableValidationErrors = getTableValidationErrors(validations);
        for (final ValidationItem tableValidation : tableValidations) {
            final String ruleIdentifier = tableValidation.getKey();
            final boolean doesValidationExist = tableValidationErrors.containsKey(ruleIdentifier);
            if (doesValidationExist) {
                final Element validation = tableValidationErrors.get(ruleIdentifier);
                if(tableValidation.hasError()) {
                    ValidationEditor editor = tableValidation.getValidationEditor();
                    // The confirmed flag is only updated on rules currently in error, but the
                    // comment note below is set either way.
                    boolean isConfirmed = "CONFIRMED".equalsIgnoreCase(validation.getAttribute("status"));
                    editor.setIsConfirmed(isConfirmed);
                }
                setCommentNote(tableValidation, "comment", DomUtil.getText(DomUtil.getFirstChildElement(validation, "comment")));
            }
        }
    }

    private void processTableValidationErrors(TableItem tableItem, NodeList validations, int row) {
        // Converts seq to the model's 0-based row, so seq 1 becomes row 0.
        int tableRowContext = row-1;
        String contextString = null;
        // Combo tables keep their errors per context string and are not cleared by row. Plain
        // tables drop the row's earlier errors before the imported ones are added back.
        if (tableItem instanceof ComboTableItem) {
            ComboTableItem comboItem = (ComboTableItem)tableItem;
            contextString = comboItem.getContextString();
        }
        else {
        	tableItem.clearValidationError(tableRowContext);
        }
        
        for (int i = 0; i < validations.getLength(); i++) {
            Element rule = (Element) validations.item(i);
            // Only failed rules that are not confirmed become row errors. The comparison ignores
            // case.
            if("FALSE".equalsIgnoreCase(rule.getAttribute("result")) && !"CONFIRMED".equalsIgnoreCase(rule.getAttribute("status"))) {
                String ruleText = rule.getFirstChild().getTextContent();
                tableItem.addValidationError(ruleText, tableRowContext, contextString);
            }
            // In a combo table, a rule that passed removes this row and context from the rule's
            // context map.
            if (!StringUtils.isEmpty(contextString) && rule.getAttribute("result").equalsIgnoreCase("true")) {
                String ruleText = rule.getFirstChild().getTextContent();
               	tableItem.getModel().clearContextMapForRule(ruleText,contextString,tableRowContext);
            }            	
        }
    } // end method processTableValidationErrors

    private void setCommentNote(Item item, String key, String comment) {
        NoteItem note = (NoteItem)item.getItem(key);
        if (note == null) {
            note = new NoteItem(this);
            item.addItem(note);
        }
        // A note that already has text keeps it, so imported comments never overwrite existing
        // ones.
        if (StringUtils.isEmpty(note.getText())) {
            note.setText(comment);
        }
    } // end method setCommentNote

    private Map<String, Element> getTableValidationErrors(NodeList validations) {
        Map<String, Element> tableFailures = new HashMap<String, Element>();
        for (int i = 0; i < validations.getLength(); i++) {
            Element validation = (Element)validations.item(i);
            // Only the exact upper-case "FALSE" counts here, unlike the case-insensitive check in
            // processTableValidationErrors.
            if ("FALSE".equals(validation.getAttribute("result"))) {
                String ruleName = validation.getAttribute("ruleName");
                String ruleIdentifier = StringUtils.isNotEmpty(ruleName) ? ruleName : DomUtil.getText(validation);
                // When a rule appears more than once, the first failing element is kept.
                if (!tableFailures.containsKey(ruleIdentifier)) {
                    tableFailures.put(ruleIdentifier, validation);
                }
            }
        }
        return tableFailures;
    } // end method getTableValidationErrors

    /** Imports the XBRL items and table rows below the given root element into the form's fields and tables. */
    public void xbrlImport(Element root, FieldConflictHandler importConflictHandler) throws FormException {
        try {
            Map xbrlTypeToTextFieldItemMap = new HashMap();
            Map xbrlTypeToTableItemMap = new HashMap();
            Map xbrlTypeToComboTableItemMap = new HashMap();

            // Discover keys and build list of XBRL type to TextFieldItems map
            for (Iterator i = items(); i.hasNext(); ) {
                Object item = i.next();
                if (item instanceof TextFieldItem) {
                    TextFieldItem tfi = (TextFieldItem)item;

                    String xbrlType = tfi.getXBRLType();
                    // If two text fields share an XBRL type, the later one wins.
                    xbrlTypeToTextFieldItemMap.put(xbrlType, tfi);
                } else if (item instanceof TableItem) {
                    TableItem ti = (TableItem)item;
                    xbrlTypeToTableItemMap.put(ti.getKey(), ti);
                } else if (item instanceof ComboTableItem) {
                    ComboTableItem cti = (ComboTableItem)item;
                    xbrlTypeToComboTableItemMap.put(cti.getKey(), cti);
                }
            }

            // Get text fields
            NodeFilter filter = DomUtil.createNodeNameFilter("item");
            DocumentTraversal traversal = (DocumentTraversal)root.getOwnerDocument();
            NodeIterator iter = traversal.
                createNodeIterator(root, NodeFilter.SHOW_ELEMENT, filter, false);

            Element itemEle;
            // This walks every "item" element below root, including any inside table groups. Only
            // those whose type matches a form text field are imported.
            while (null != (itemEle = (Element)iter.nextNode())) {
                String xbrlType = itemEle.getAttribute("type");
                TextFieldItem tfi = (TextFieldItem)xbrlTypeToTextFieldItemMap.get(xbrlType);
                // Derived fields are not imported
                if (tfi != null && tfi.getItem("derivation") == null) {
                    tfi.xbrlImport(itemEle, importConflictHandler);
                }
            }

            if (!xbrlTypeToTableItemMap.isEmpty()) {
                Set set = xbrlTypeToTableItemMap.keySet();
                Iterator itSet = set.iterator();

                String tableCode;
                // Get text fields in table
                while (itSet.hasNext()) {
                    tableCode = (String)itSet.next();
                    TableItem tableItem = (TableItem)xbrlTypeToTableItemMap.get(tableCode);
                    NodeFilter filter2 = DomUtil.createElementFilter("group", "code", tableCode);
                    traversal = (DocumentTraversal)root.getOwnerDocument();
                    NodeIterator iter2 = traversal.
                        createNodeIterator(root, NodeFilter.SHOW_ELEMENT, filter2, false);

                    Element tableEle;
                    while (null != (tableEle = (Element)iter2.nextNode())) {
                        NodeList rows;
                        // getElementsByTagName returns every nested "group" below the table
                        // element, not only its direct children.
                        rows = tableEle.getElementsByTagName("group");
                        for (int j = 0; j < rows.getLength(); j++) {
                            Element row = (Element)rows.item(j);
                            String seqAttr = row.getAttribute("seq");
                            // A row without a seq attribute is imported with sequence 0.
                            int sequence = 0;
                            if ((seqAttr != null) && (!seqAttr.equals(""))) {
                                sequence = Integer.parseInt(seqAttr);
                            }
                            tableItem.xbrlImport(row, sequence, importConflictHandler);
                        }
                    }
                }
            }
        } catch (StatsException e) {
                throw new FormException("Cannot import XBRL 2.0 into Form " + getForm().getName() + " version " + getForm().getVersion(), e);
        }
    }   // end method xbrlImport


    // FormListener Implementation

    /**
     * <code>modified</code> tracks whether or not the form has been modified
     * (compared to the last selection or change). The listener is notified
     * when the modified state changes.
     *
     * @param isModified - true if the form has been modified, false otherwise
     */
    @Override
    public void modified(boolean isModified)
    {
        // The listener is told only when the state actually flips. Without a listener,
        // myIsModified is not updated at all, so isModified keeps its earlier value.
        if (myListener != null && isModified != myIsModified) {
            myIsModified = isModified;
            myListener.modified(isModified);
        }
    }   // end method modified
    private boolean myIsModified = false;

    public void setListener(FormListener listener)
    {
        myListener = listener;
    }
    private FormListener myListener = null;

    public boolean isModified()
    {
        return myIsModified;
    }

    @Override
    public void addItem(Item item) {
        super.addItem(item);
        if (item instanceof TableItem) {
            // The map is created lazily, so getTableItem() returns null until a table is added.
            // The validation rule methods check for that.
            if (myTableItemMap == null) myTableItemMap = new HashMap();
            // Keyed by the item's GUI component. getTableItem(JPanel) looks up the JTable inside
            // the panel's scroll pane, so a match requires getGUI to return that JTable.
            myTableItemMap.put(item.getGUI(), item);
        }
    }

    Map myTableItemMap = null;

    public Map getTableItem()
    {
        return myTableItemMap;
    }

    protected String getFormDescription() {
        return FormUtil.getFormDescription(getForm());
    }

    protected DocumentListener getDocumentListener() {
        // One listener is created on first use and shared by every document it is attached to.
        if (myDocumentListener == null) {
            myDocumentListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { modified(true); }
                public void removeUpdate(DocumentEvent e) { modified(true); }
                public void changedUpdate(DocumentEvent e) { modified(true); }
            };
        }
        return myDocumentListener;
    }
    private DocumentListener myDocumentListener = null;

    protected Action getExcelPasteToTextFieldAction(Object defaultPasteActionKey) { return myController.getExcelPasteToTextFieldAction(defaultPasteActionKey); }
    protected Action getExcelPasteToTextAreaAction(Object defaultPasteActionKey) { return myController.getExcelPasteToTextAreaAction(defaultPasteActionKey); }
    protected Action getExcelPasteToTableAction() { return myController.getExcelPasteToTableAction(); }
    protected Action getExcelCopyFromTableAction() { return myController.getExcelCopyFromTableAction(); }

    /**
     * Helper function to String to Number conversion.
     */
    protected Number parse(String val, NumberFormat nf) throws FormException {
        // The whole string must be consumed, so "12a" fails with an error at position 2. An empty
        // string does not throw: index 0 equals length 0, and the failed parse yields null.
        ParsePosition pos = new ParsePosition(0);
        Number num = nf.parse(val,pos);
        if (pos.getIndex() != val.length()) throw new FormException("Can't parse '" + val + "'. Error at position " + pos.getIndex() + ".");
        return num;
    }

    protected String format(Number num, NumberFormat nf, int precision) {
        if (num == null) return "";
        // The shared NumberFormat is changed for the duration of the call. Afterwards it is left
        // with minimum fraction digits 0 and its earlier maximum, whatever minimum it had before.
        nf.setMinimumFractionDigits(precision);
        int maxDigits = nf.getMaximumFractionDigits();
        nf.setMaximumFractionDigits(precision);
        String ret = Rounding.roundFormat(num,nf,precision);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(maxDigits);
        return ret;
    }

    /** Helper function to convert a Number to it's string representation.
     */
    protected String format(Number num, NumberFormat nf) {
        if (num == null) return "";
        // Only the minimum is reset, so the result keeps whatever maximum fraction digits nf
        // currently has.
        nf.setMinimumFractionDigits(0);
        return nf.format(num.doubleValue());
    }

    protected TableItem getTableItem(JPanel p) {
        if (myTableItemMap != null) {
            Component[] comps = p.getComponents();
            JScrollPane sp = null;
            for (int i=0; i<comps.length; i++) {
                // If the panel holds several scroll panes, the last one is used.
                if (comps[i] instanceof JScrollPane) sp = (JScrollPane)comps[i];
            }
            if (sp != null) {
                Component comp = sp.getViewport().getView();
                if (comp instanceof JTable) return (TableItem)myTableItemMap.get(comp);
            }
        }
        return null;
    }

    JFrame myFrame = null;

    public void prepareForPrinting(boolean printing) throws FormException {
        // The flag is static, so it is shared by every FormItem. setPreferredSizeOf reads it to
        // decide how labels are set up for printing.
        FormItem.printing = printing;
        if (printing) {
            setFormBackground(myForm.getGUI(), Color.white);
            // A GUI that is not displayable is packed into a hidden frame so it gets a size and
            // layout. The frame is disposed when printing ends.
            if (!myForm.getGUI().isDisplayable()) {
                // The GUI needs a displayable parent to be laid out for printing
                myFrame = new JFrame();
                myFrame.setContentPane(myForm.getGUI());
                myFrame.pack();
            }
        }
        else {
            setFormBackground(myForm.getGUI(), null);
            if (myFrame != null) {
                myFrame.dispose();
                myFrame = null;
            }
        }

        // The RepaintManager belongs to the whole UI, so double buffering is off for all
        // components while printing.
        RepaintManager.currentManager(myForm.getGUI()).setDoubleBufferingEnabled(!printing);
    }

    private static boolean printing = false;

    private void setFormBackground(Container cont, Color background) {
        Component[] comps = cont.getComponents();
        for (int i=0; i<comps.length; i++) {
            if ((comps[i] instanceof JPanel)||(comps[i] instanceof JCheckBox)) {
                Component c = comps[i];
                // The colour to restore is static and taken from the first panel or checkbox ever
                // seen. Every panel and checkbox is restored to that one colour.
                if (ourBackground == null) ourBackground = c.getBackground();
                c.setBackground(background == null ? ourBackground : background);
            }
            if (comps[i] instanceof Container) {
                setFormBackground((Container)comps[i],background);
            }
        }
    }
    private static Color ourBackground = null;

    public void setEnabled(boolean enabled) throws FormException {
        setEnabled(getGUI(),enabled);
    }

    private static void setEnabled(Component comp, boolean enable) {
        if (comp instanceof Container) {
            Component[] components = ((Container) comp).getComponents();
            for (int i=0; i<components.length; i++) {
                Component c = components[i];
                // Text fields and text areas are only changed when they are editable.
                if (c instanceof JTextField){
                    if (((JTextField) c).isEditable()) {
                        c.setEnabled(enable);
                    }
                }
                else if (c instanceof JTable || c instanceof JComboBox) {
                    c.setEnabled(enable);
                }
                else if (c instanceof JTextArea) {
                    if (((JTextArea) c).isEditable()) c.setEnabled(enable);
                }
                else setEnabled(c,enable);
            }
        }
    }

    public static void setPreferredSizeOf(JComponent formPanel) {
        Dimension size = formPanel.getPreferredSize();
        // A 0x0 preferred size is replaced by the extent of the children's bounds. For example, a
        // child at x=10 with width 100 and y=20 with height 30 gives 110 by 50.
        if (size.width == 0 && size.height==0) {
            Rectangle bounds = new Rectangle();
            Component[] children = formPanel.getComponents();
            for (int i=0; i<children.length; i++) {
                children[i].getBounds(bounds);
                int width = bounds.x + bounds.width;
                int height = bounds.y + bounds.height;
                if (width > size.width) size.width = width;
                if (height > size.height) size.height = height;
            }
            formPanel.setPreferredSize(size);
        }
        // Runs on every call, whether or not the size was recalculated.
        doPrintGuiFix( printing, formPanel );
    }

    public static void testInit(String[] args) throws StatsException {
        StatsProperties.setPropertiesURL("eci.properties");
        if (args.length > 0 && (args[0].equals("-h") || args[0].equals("-help"))) {
            System.out.println("Usage: Command line args are:\n" +
                               "\t-h (or -help)\tprint this message\n" +
                               "\t(none)\t\tdisplay form, when it is closed write XML to System.out\n" +
                               "\t< file>\t\tas above but load data from < file> into form before opening it." +
                               "");
            System.exit(0);
        }
    }

    public static void test(String[] args, Form form) {
        try {
            if (args.length > 0) {
                InputStream in = new FileInputStream(args[0]);
                Document doc = DomUtil.getDocumentBuilder().parse( new InputSource(in));
                in.close();
                Element formEle = DomUtil.getFirstDecendentWithTagAndAttr(doc.getDocumentElement(), "form", "code", form.getCode());
                form.load(formEle,null);
            } else {
                // Create some basic data
                form.setEntity("123456789012345", "fredID", "Fred Bank");
                form.setReportingConsolidation("","Domestic books");
                String[] sectors = {"FRED","PO"};
                form.setSectorHierarchy(Arrays.asList(sectors));
                form.setPeriod("1999-06-30");
                form.setScaleFactor(3);
                form.setUnit("ISO4217:AUD");
                form.setPrecision(6);
                form.setSubmissionType("actual"); //$NON-NLS-1$
            }
            final JFrame frame = new JFrame("Test Form " + form.getCode() + " version " + form.getVersion());
            frame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            JComponent comp = form.getGUI();
            frame.getContentPane().add(comp);
            frame.pack();
            frame.setSize(600,400);
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    public String getReportingSub() {
      return myReportingSub;
    }

    public void setReportingSub(String myReportingSub) {
      this.myReportingSub = myReportingSub;
    }

    public String getReportingConsolidationType() {
      return myReportingConsolidationType;
    }

    public void setReportingConsolidationType(String myReportingConsolidationType) {
      this.myReportingConsolidationType = myReportingConsolidationType;
    }

    /**
     * Prepares the printing of the labels in order to ensure proper line spaces.
     *
     * @param printing
     *          true if printing is to be done, false if not.
     * @param rootComponent
     *          the root component where the above needs to be done.
     */
    private static void doPrintGuiFix(boolean printing, JComponent rootComponent) {
        final int LAY_ON_BOTTOM = 0;
        final int LAY_ON_TOP = 1;
        Component[] comps = rootComponent.getComponents();
        // The sorted order is used only when printing. Otherwise the current component order is
        // kept.
        if( printing ) { // Order the components. This is sensitive to GUI format.
            comps = BasicLabelUiPrintFix.sortComponent(comps);
        }
        for( Component component : comps ) {
            disableComponentDebugGraphic( component );

            if( component instanceof JPanel ) {
                doPrintGuiFix(printing, (JComponent)component); // recurse
            } else if( component instanceof JLabel ) {
                JLabel label = (JLabel)component;
                label.setUI( BasicLabelUiPrintFix.getNew(printing) );
                // Swing paints the child at z-order index 0 last, so labels end up above every
                // sibling and text fields and areas go to index 1, just beneath the top child. The
                // labels get a print-specific label UI at the same time.
                rootComponent.setComponentZOrder(label, LAY_ON_BOTTOM );
            } else if( component instanceof JTextField ) {
                JTextField textField = (JTextField) component;
                // Opaque fields paint their own background, so the labels drawn around them do not
                // show through.
                textField.setOpaque(true);
                rootComponent.setComponentZOrder(textField, LAY_ON_TOP );
            } else if( component instanceof JTextArea ) {
                JTextArea textAreaField = (JTextArea) component;
                textAreaField.setOpaque(true);
                rootComponent.setComponentZOrder(textAreaField, LAY_ON_TOP );
            } else if( component instanceof JTable ) { // So we don't miss the table cells
                JTable table = (JTable) component;
                // One renderer is shared by all columns and replaces any renderer a column already
                // had.
                DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
                renderer.setUI( BasicLabelUiPrintFix.getNew(printing) );
                Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
                while(columns.hasMoreElements()) {
                    TableColumn column = columns.nextElement();
                    column.setCellRenderer(renderer);
                }
            }
        }
    }   // end method doPrintGuiFix

    // Turns off Swing debug graphics; components that are not JComponents are ignored.
    private static void disableComponentDebugGraphic(final Component component) {
        try {
            // -1 is DebugGraphics.NONE_OPTION. Components that are not JComponents fail the cast
            // and are skipped by the catch.
            if( -1 != ((JComponent)component).getDebugGraphicsOptions() ) {
                ((JComponent)component).setDebugGraphicsOptions( -1 );
            }
        } catch (ClassCastException ex) {
        }
    }

    /**
     * This returns the FormItem for the chosen APRA form object *helper function*
     * @param  form APRA form to find FormItem object
     * @return corresponding FormItem object for the given form
     */
    public static FormItem getFormItem(Form form)
    {
        logger.debug("Get form item for " + form.getCode());
        FormItem formItem = null;
        try {
            // This reads the private field myModel of the form's concrete class by reflection.
            // getDeclaredField does not search superclasses, so a field declared in a parent class
            // is not found. Any failure is logged and null is returned, so callers must handle
            // null.
            final String MY_MODEL = "myModel";
            Field field = form.getClass().getDeclaredField(MY_MODEL);
            field.setAccessible(true);
            formItem = (FormItem) field.get(form);
        }
        catch (Exception e) {
            logger.error("Exception retrieving form item from " + form.getCode());
        }
        return formItem;
    }   // end method getFormItem

    /**
    * Add a form scope validation rule into to the main form of this item.
    * @param ruleId id of the rule.
    * @param ruleName short textual description of the rule.
    * @param ruleText logical expression the validation rule enforces.
    * @param ruleErrorText text to display if the rule fails.
    * @param criticality criticality of the rule.
    * @param evaluateOnlyAtAPRA flag to indicate that this rule needs to be evaluated only at APRA.
    * @param confirmation the text that will be placed by the confirmation button.
    */
    public void addFormValidationItem(long ruleId, String ruleName, String ruleText, String ruleErrorText, String criticality, boolean evaluateOnlyAtAPRA, String confirmation)
    {
         logger.debug("Adding form scope rule " + ruleText + " with id " + ruleId);
         addItem(new ValidationItem(ruleText, ruleErrorText, criticality, evaluateOnlyAtAPRA, this, Long.toString(ruleId), ruleName, confirmation));
    }   // end method addFormValidationItem


    /** Removes a form scope ValidationItem object from the Form's items.
     *
     * @param ruleText - the given validation rule
     */
    public void deleteFormValidationItem(String ruleText)    {
        logger.debug("Deleting form scope rule " + ruleText);
        if (ruleText != null) {
            ValidationItem validationItem = (ValidationItem)getItem(ruleText);
            if (validationItem != null) removeItem(validationItem);
        }
    }   // end method deleteFormValidationItem


    /**
    * Add a table scope validation rule into to a table item of this item.
    * @param tableCode code of the table to add the rule into to so that we can find it in this form.
    * @param ruleId id of the rule.
    * @param ruleName short textual description of the rule.
    * @param ruleText logical expression the validation rule enforces.
    * @param ruleErrorText text to display if the rule fails.
    * @param criticality criticality of the rule.
    * @param evaluateOnlyAtAPRA flag to indicate that this rule needs to be evaluated only at APRA.
    * @param confirmation the text that will be placed by the confirmation button.
    */
    public void addTableValidationItem(String tableCode, long ruleId, String ruleName, String ruleText, String ruleErrorText, String criticality, boolean evaluateOnlyAtAPRA, String confirmation)
    {
        logger.debug("Looking for table code " + tableCode + " to add table scope rule.");

        /* The form has no tables */
        if (getTableItem() == null) {
            logger.error("Table with table code " + tableCode + " was not found.  Rule " + ruleId + " was not applied to the form.");
            return;
        }
        for (Iterator iterator = getTableItem().values().iterator(); iterator.hasNext();) {
            TableItem tableItem = (TableItem) iterator.next();
            // Table codes match case-insensitively and only the first matching table is used. If
            // no table matches, nothing is added and nothing is logged.
            if (tableCode.equalsIgnoreCase(tableItem.getKey())) {

                // Table-scope rules are attached under the table's first column code.
                String firstColumnId = tableItem.getModel().getCode(0);
                logger.debug("Adding table scope rule " + ruleText + " with id " + ruleId + " on column " + firstColumnId + " in table " +tableCode);
                tableItem.addItem(firstColumnId, new ValidationItem(ruleText, ruleErrorText, criticality, evaluateOnlyAtAPRA, this, Long.toString(ruleId), ruleName, confirmation));
                break;
            }
        }
    }   // end method addTableValidationItem

    /** Removes a table scope ValidationItem object from the TableItem's children.
     *
     * @param ruleText - the given validation rule
     * @param tableCode - code of the table containing the rule
     */
    public void deleteTableValidationItem(String ruleText, String tableCode)    {
        logger.debug("Looking for table code " + tableCode + " to delete table scope rule.");

        /* The form has no tables */
        if (getTableItem() == null) {
            logger.error("Table with table code " + tableCode + "could not be found.");
            return;
        }
        for (Iterator iterator = getTableItem().values().iterator(); iterator.hasNext();) {
            TableItem tableItem = (TableItem) iterator.next();
            if (tableCode.equalsIgnoreCase(tableItem.getKey())) {

                logger.debug("Deleting table scope rule " + ruleText + " in table " +tableCode);
                ValidationItem validationItem = (ValidationItem)tableItem.getItem(ruleText);
                tableItem.removeItem(validationItem);
                break;
            }
        }
    }   // end method deleteTableValidationItem

    private String source = "";

    public final void setSource(final String source) { this.source = source; }

    public final void softSetSource(String source) {
        // The first non-empty source is kept, except that "xbrl2.1" always replaces it.
        if (this.source.length() == 0 // Not set
            || source.equals("xbrl2.1"))    // or XBRL-imported.
        {
            this.source = source;
        }
    }

    public final String getSource() { return source; }

   public final boolean isNilForm() { return myNilForm.isSelected(); }

} // end class FormItem
