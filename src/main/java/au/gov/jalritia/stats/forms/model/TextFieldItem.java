package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.constant.D2A;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormUtil;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Binds a JTextField to a form item. myValue is the Number from the last successful verify, the
 * typed String when invalid, or null when the text is empty or untouched.
 */
public class TextFieldItem extends BaseItem {

    // ******************************************* Variables *****************************************
    /** The type provided from the XBRL template. */
    private final String myXBRLType;
    /** The referenced JTextField component. */
    private final JTextField myComponent;
    /** The value type. See DataType. */
    private final int myDataType;
    /** The fractional digits. */
    private final int myPrecision;
    /** The parent FormItem. */
    private final FormItem myFormItem;
    /** Format for presentation. */
    private String formatPattern;
    /** The value to be displayed. */
    private Object myValue = null;
    /** Used to format and validate the JTextField. */
    private FocusListener myFocusListener = null;
    /** Used to format and validate the JTextField. */
    private InputVerifier myInputVerifier = null;

    // ******************************************* Constants *****************************************
    /** The property name = "dataType" */
    protected static final String PROP_DATA_TYPE = "dataType";
    /** The property name = "precision" */
    protected static final String PROP_PRECISION = "precision";
    /** The property name = "focusListener" */
    protected static final String PROP_FOCUS_LISTENER = "focusListener";
    /** Used for precision when there is none specified. */
    private static final int PRECISION_NULL = -1;
    /** Used when there is no derivation rule. */
    private static final String DERIVATION_RULE_NULL = "";

    // ******************************************* Static Inits **************************************
    private static final Border ourRedBorder = BorderFactory.createLineBorder(Color.red);

    // ******************************************* Constructors **************************************

    /**
     * Constructor
     *
     * @param comp          The JTextField GUI component.
     * @param code          The unique code.
     * @param XBRLType      The XBRL type string.
     * @param dataType      The DataType.toString()
     * @param formItem      The FormItem parent.
     * @exception FormException Thrown on parameter validation.
     */

    public TextFieldItem(JTextField comp, String code, String XBRLType, String dataType, FormItem formItem) throws FormException {
        this(comp, code, XBRLType, dataType, PRECISION_NULL, DERIVATION_RULE_NULL, formItem);
    }

    /**
     * Constructor
     *
     * @param comp          The JTextField GUI component.
     * @param code          The unique code.
     * @param XBRLType      The XBRL type string.
     * @param dataType      The DataType.toString()
     * @param formItem      The FormItem parent.
     * @param formatPattern The format of the contained value when passed in and cleared/saved out.
     *                      This is specified primarily for handling percent fields
     * @exception FormException Thrown on parameter validation.
     */
    public TextFieldItem(JTextField comp, String code, String XBRLType, String dataType, FormItem formItem, String formatPattern) throws FormException {
        this(comp, code, XBRLType, dataType, PRECISION_NULL, DERIVATION_RULE_NULL, formItem);
        // This is assigned after the delegated constructor has run. That constructor's setText("")
        // skips the pattern because the text is empty, so nothing is lost by setting it late.
        this.formatPattern = formatPattern;
    }

    /**
     * Constructor
     *
     * @param comp          The JTextField GUI component.
     * @param code          The unique code.
     * @param XBRLType      The XBRL type string.
     * @param dataType      The DataType.toString()
     * @param precision     The precision.
     * @param formItem      The FormItem parent.
     * @exception FormException Thrown on parameter validation.
     */
    public TextFieldItem(JTextField comp, String code, String XBRLType, String dataType, int precision, FormItem formItem) throws FormException {
        this(comp, code, XBRLType, dataType, precision, DERIVATION_RULE_NULL, formItem);
    }

    /**
     * Constructor that creates a DerivationItem if the derivationRule is not an empty string.
     *
     * @param comp           The JTextField GUI component.
     * @param code           The unique code.
     * @param XBRLType       The XBRL type string.
     * @param dataType       The DataType.toString()
     * @param derivationRule The optional derivationRule. Set to "" for none.
     * @param formItem       The FormItem parent.
     * @exception FormException Thrown on parameter validation.
     */
    public TextFieldItem(JTextField comp, String code, String XBRLType, String dataType, String derivationRule, FormItem formItem) throws FormException {
        this(comp, code, XBRLType, dataType, PRECISION_NULL, derivationRule, formItem);
    }

    // ******************************************** Methods ******************************************

    /**
     * Clears the contents of the JTextField.
     */
    public void clear() throws FormException {
        // setText("") runs the verifier, which sets myValue to null before the base class clears
        // its children.
        setText("");
        super.clear();
    }


    /**
     * Gets the JTextField as a java.awt.Component.
     */
    public java.awt.Component getGUI() {
        return myComponent;
    }


    /**
     * Gets the underlying XBRL type reference.
     */
    protected String getXBRLType() {
        return myXBRLType;
    }

    /**
     * Loads the displayed value.
     *
     * @exception FormException Thrown on parameter validation.
     */
    public void load(org.w3c.dom.Element element, FieldConflictHandler importConflictHandler) throws FormException {
        String val = "";
        try {
            val = DomUtil.getText(element);
            // Without a handler the value goes straight into the field. With one, the raw text is
            // queued as a conflict, unformatted.
            if (importConflictHandler == null) {
                String dType = element.getAttribute("data_type");
                // This tests the element's own data_type attribute, while the format comes from
                // this field's type. For example, "1234.5" is shown as "1,234.5" in an English
                // locale. Grouped text fails parseDouble and is kept as is.
                if ((dType.equalsIgnoreCase(DataType.toString(1))
                        || dType.equalsIgnoreCase(DataType.toString(3)))
                        && !val.trim().equals(""))
                {
                    try {
                        double amount = Double.parseDouble(val);
                        NumberFormat nf = createNumberFormat(myDataType, true);
                        if (nf != null) {
                            // TODO - should defer formatting to when the text field is exited
                            val = nf.format(amount);
                        }
                    } catch (Exception e) {
                        // Swallow it as when text format is invalid it will be caught later by InputVerifier
                    }
                }
                setText(val);
            } else {
                importConflictHandler.add(new MyFieldConflict(val));
            }
        } catch (Exception e) {
            // val holds whatever text was read before the failure, or "" if reading the element
            // failed.
            throw new FormException("Can't " + (importConflictHandler == null ? "load" : "import") + " field " + getKey() + " = '" + val + "'.", e);
        }
    }

    /**
     * Imports the value from an XBRL element.
     *
     * @exception FormException Thrown on parameter validation.
     */
    protected void xbrlImport(org.w3c.dom.Element element, FieldConflictHandler importConflictHandler) throws FormException {
        String val = "";
        try {
            val = DomUtil.getText(element);
            if (importConflictHandler == null) {
                // This is thrown inside the try, so the catch below rewraps it with the field key.
                throw new FormException(" No FieldConflictHandler was provided.");
            }
            String importVal = val;
            if (val.length() > 0) {
                NumberFormat nf = createNumberFormat(myDataType, true);
                if (nf != null) {
                    // round to the scale accommodated by application
                    // 1. get import scale factor (if specified)
                    String scaleFactorText = DomUtil.getAncestorAttribute(element, "scaleFactor");
                    // An empty attribute means no scaling. Non-integer text throws here and is
                    // reported through the catch below.
                    int scaleFactor = scaleFactorText.length() > 0 ? Integer.parseInt(scaleFactorText) : 0;
                    // 2. subtract application scale factor
                    if (myDataType == 1 || myDataType == 3) {
                        // Only data types 1 and 3 are offset by the form's scale factor. Data type
                        // 0 is still scaled by the element's own factor.
                        scaleFactor -= myFormItem.getScaleFactor();
                    }
                    double d = myFormItem.parse(val,nf).doubleValue();
                    // 3. apply scale factor and round
                    if (scaleFactor != 0) {
                        // Worked example: with scaleFactor="3" on an ancestor and a form scale
                        // factor of 0, 12.5 becomes 12500. If the form scale factor is also 3, the
                        // net factor is 0 and the value is unchanged. A negative net factor
                        // divides.
                        d = d * Math.pow(10,scaleFactor);
                    }
                    // Rounding is applied whether or not any scaling happened.
                    d = Rounding.round(d);
                    importVal = nf.format(d);
                }
            }
            // For non-numeric types the text is passed on unchanged.
            importConflictHandler.add(new MyFieldConflict(importVal));
        } catch (Exception e) {
            throw new FormException("Can't import XBRL 2.0 into field " + getKey() + " = '" + val + "'.", e);
        }
    }


    /**
     * Saves the displayed value as a child item. This just sets the
     * type, datatype, and node value from a JTextComponent, then it calls
     * the super.save() which tells all children to save themselves.
     *
     * @exception FormException Thrown on parameter validation.
     */
    public void save(org.w3c.dom.Element parent) throws FormException {
        try {
            org.w3c.dom.Element ele = createChild(parent, "item", true);
            ele.setAttribute("type", myXBRLType);
            ele.setAttribute("data_type", DataType.toString(myDataType));
            // getText() returns the properly formatted value
            createTextChild(ele, getText());
            // Children are saved under the new item element, not under parent.
            super.save(ele);
        } catch (Exception e) {
            throw new FormException("Can't save " + getKey() + " = '" + myComponent.getText() + "'.", e);
        }
    }




    /**
     * Adds the child item.
     *
     * @param item  The DerivationItem.
     */
    public void addItem(Item item) {
        super.addItem(item);
        // A derivation child makes the field read-only and disabled, whenever it is added.
        if (item instanceof DerivationItem) {
            // the property for a logical item is not the same as the display component
            myComponent.setEditable(false);
            myComponent.setEnabled(false);
        }
    }


    // ******************************************** Inner Classes ************************************

    /**
     * Provider of the InputVerifier.
     *
     * @return.InputVerifier
     */
    InputVerifier getInputVerifier() {
        if (myInputVerifier == null) {
            myInputVerifier = new TextFieldInputVerifier();
        }
        return myInputVerifier;
    }

    /**
     * Validates and reformats the entered value.
     */
    class TextFieldInputVerifier extends javax.swing.InputVerifier {
        /**
         * Verifies the value, if possible.
         *
         * @param input         The JTextField GUI object.
         */
        public boolean verify(javax.swing.JComponent input) {

            if (input == null) // apparently input verifiers get called unrelated to actually verifying;
                return true;

            // reject text that is not seven bit ascii
            String displayedValue = myComponent.getText().trim();

            if (!FormUtil.isSevenBitAscii(displayedValue)) {
                setValueAndRedBorder(displayedValue);
                // Returning false keeps focus in the field. The rejected text stays in myValue as
                // a String.
                return false;
            }

            NumberFormat nf = null;
            try {
                nf = getNumberFormat();
            }
            catch (FormException e) {
                LogMgr.log(" Can't getNumberFormat() to validate input.", e);
                // A failure to build the format does not block the user. myValue is left as it
                // was.
                return true;
            }

            if (nf == null) {
                setDefaultBorder();
                // Types without a number format accept any text. myValue stays unchanged, and
                // getText() saves the raw text.
                return true;
            }

            if (displayedValue.length() == 0) {
                // Empty text means no value, and it is saved as "".
                myValue = null;
            }
            else {
                try {
                    Number num = myFormItem.parse(displayedValue,nf);
                    // Data type 3 rejects a value below zero, such as -5 or -0.5, keeping the
                    // typed text with a red border.
                    if (myDataType == 3 && num.doubleValue() < 0) {
                        setValueAndRedBorder(displayedValue);
                        return false;
                    }
                    // Apply the load scale factor to the parsed value.
                    //
                    // TODO : this scale factor code below should be incorporated into FormItem.parse method
                    double d = num.doubleValue();
                    int loadScaleFactor = myFormItem.getLoadScaleFactor();
                    // Worked example: with a load scale factor of 3, typed 12.5 is stored as 12500
                    // and shown grouped. A zero value, or a data type other than 1 or 3, is left
                    // unscaled.
                    if ((myDataType == 1 || myDataType == 3) && 
                            loadScaleFactor != 0 && d != 0) {
                        // round to precision and scale factor
                        d = d * Math.pow(10,loadScaleFactor);
                        d = Rounding.round(d);
                        // retain as the object value
                        num = new Double(d);
                    }
                    myValue = num;

                    // The field's own precision wins. For data types 1 and 3 without one, the
                    // form's precision is used. Otherwise the format keeps its own 0 to 20
                    // fraction digits.
                    int precision = myPrecision == PRECISION_NULL 
                        && (myDataType == 1 || myDataType == 3)
                        ? myFormItem.getPrecision()
                        : myPrecision;
                    String val = precision == PRECISION_NULL 
                        ? myFormItem.format(num,nf)
                        : myFormItem.format(num,nf,precision);
                    // The text is only set when it differs, so the form's document listener is not
                    // notified when the text is already in display form.
                    if (!displayedValue.equals(val)) {
                        myComponent.setText(val);
                    }
                } catch (Exception e) {
                    // Any parse or format failure is treated like invalid input. getText() later
                    // throws or logs, depending on checkBeforeSave().
                    setValueAndRedBorder(displayedValue);
                    return false;
                }
            }
            setDefaultBorder();
            return true;
        }

        /**
         * Keeps the invalid value and shows a red border.
         */
        private void setValueAndRedBorder(String displayedValue) {
            // myValue holding a String marks the field as invalid. Other code tells the states
            // apart with instanceof Number.
            myValue = displayedValue;
            myComponent.setBorder(ourRedBorder);
        }

        /**
         * Sets the default border.
         */
        private void setDefaultBorder() {
            myComponent.setBorder(myDefaultBorder);
        }
        
        public void setPasteMode(boolean pasteMode) {
            this.pasteMode = pasteMode;
        }
        
        // ******************************************** Variables ****************************************
        private boolean pasteMode = false;
        /**
         * This border is captured when the verifier is first created, which is in the constructor
         * before any red border can be set, so it holds the component's own starting border.
         */
        private Border myDefaultBorder = myComponent.getBorder();
    }


    /**
     * Constructor used by all the public constructors.
     *
     * @param comp          The JTextField GUI component.
     * @param code          The unique code.
     * @param XBRLType      The XBRL type string.
     * @param dataType      The DataType.toString()
     * @param precision     The precision.
     * @param derivationRule The optional derivationRule. Set to "" for none.
     * @param formItem      The FormItem parent.
     */
    private TextFieldItem(JTextField comp, String code, String XBRLType, String dataType, int precision, String derivationRule, FormItem formItem) throws FormException {
        super(code);
        myComponent = comp;
        myXBRLType = XBRLType;
        myDataType = DataType.toInt(dataType);
        myFormItem = formItem;
        myPrecision = precision;
        if (derivationRule.length() > 0) {
            // myComponent must already be assigned here, because the overridden addItem disables
            // the component when it is given a DerivationItem. The derivation rule must not be
            // null; "" means none.
            addItem(new DerivationItem(derivationRule, myFormItem));
            // the property for a logical item is not the same as the display component
            myComponent.setEditable(false);
            myComponent.setEnabled(false);
        }

        // enable alignment
        switch (myDataType) {
            // Only these types have a number format. They are right-aligned and get the edit and
            // display focus listener, while other types keep plain text behaviour.
            case 0:
            case 1:
            case 3:
                myComponent.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                // numeric edit/display is done on the focus listener
                myComponent.addFocusListener(getFocusListener());
                break;
            default:
                // do nothing
                break;
        }

        // Prepare for cell formatting and validation.
        myComponent.setInputVerifier(getInputVerifier());

        // listen for changes to TextField
        myComponent.getDocument().addDocumentListener(formItem.getDocumentListener());

        // set default value
        myComponent.setText("");

        // add excel paste support
        InputMap inputMap = myComponent.getInputMap(javax.swing.JComponent.WHEN_FOCUSED);
        ActionMap actionMap = myComponent.getActionMap();

        // 1. intercept the paste key
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0, false);
        // The key's existing binding is looked up before the new action is installed, and it is
        // handed to the paste action.
        installKeyAction(inputMap,actionMap,paste,formItem.getExcelPasteToTextFieldAction(inputMap.get(paste)));

        // 2. intercept ctrl+v
        paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        installKeyAction(inputMap,actionMap,paste,formItem.getExcelPasteToTextFieldAction(inputMap.get(paste)));
    }


    /**
     * Gets the number format with grouping for the data type.
     *
     * @return.NumberFormat
     */
    private NumberFormat getNumberFormat() throws FormException {
        return createNumberFormat(myDataType, true);
    }


    /**
     * Provider of the focus listener that reformats numbers for editing and display.
     *
     * @return.FocusListener
     */
    FocusListener getFocusListener() {
        if (myFocusListener == null) {
            myFocusListener = new java.awt.event.FocusListener() {
                public void focusGained(java.awt.event.FocusEvent ev) {
                    try {
                        // make sure the component is visible when selected
                        java.awt.Rectangle rect = myComponent.getBounds();
                        // scroll pane is expected as the great ancestor
                        javax.swing.JScrollPane sp = (javax.swing.JScrollPane) SwingUtilities.getAncestorOfClass(Class.forName("javax.swing.JScrollPane"), myComponent);
                        // get the contained scroll view as a JComponent
                        javax.swing.JComponent scrolledChild = (javax.swing.JComponent) sp.getViewport().getView();
                        // convert from the parent bounds to the child scroll pane coordinate system
                        rect = SwingUtilities.convertRectangle(myComponent.getParent(), rect, scrolledChild);
                        scrolledChild.scrollRectToVisible(rect);
                    } catch (Exception e) {
                        // do nothing. safe to swallow exception
                        LogMgr.log("Can't scroll to show selected field.", e);
                    }

                    try {
                        // convert to the format expected for editing; ie without grouping
                        NumberFormat nf = createNumberFormat(myDataType, false);
                        // While editing, grouping is dropped, so 1,234,567.5 is shown as
                        // 1234567.5. An invalid String value is left as typed.
                        if (nf != null && (myValue == null || myValue instanceof Number)) {
                            myComponent.setText(myFormItem.format((Number)myValue,nf));
                        }
                    }
                    catch (FormException e) {
                        LogMgr.log("Can't reformat for editing.", e);
                    }
                }

                public void focusLost(java.awt.event.FocusEvent e) {

                    // On leaving the field, the number is shown with grouping again, using the
                    // same precision rule as the verifier.
                    if (myValue != null && myValue instanceof Number) {
                        // reformat NumberField since focus is lost; this allows user to edit a large number
                        // since grouping is not expected in edit mode

                        NumberFormat nf = null;
                        Number num = null;
                        try {
                            nf = getNumberFormat();
                            num = (Number) myValue;
                            int precision = myPrecision == PRECISION_NULL 
                                && (myDataType == 1 || myDataType == 3)
                                ? myFormItem.getPrecision()
                                : myPrecision;
                            String val = precision == PRECISION_NULL 
                                ? myFormItem.format(num,nf)
                                : myFormItem.format(num,nf,precision);
                            String displayedValue = myComponent.getText().trim();
                            if (!displayedValue.equals(val)) {
                                myComponent.setText(val);
                            }
                        } catch (FormException e1) {
                            LogMgr.log("Can't reformat for editing.", e1);
                        }
                    }
                }
            };
        }
        return myFocusListener;
    }

    /**
     * Gets the text to be saved.
     *
     * @return.java.lang.String
     */
    private String getText() throws FormException {
        validateAsciiString(myComponent.getText());
        NumberFormat nf = createNumberFormat(myDataType, true);
        // Non-numeric types save exactly what is displayed.
        if (nf == null) {
            // very permissive
            return myComponent.getText();
        }
        else if (myValue == null) {
            return "";
        } else if (myValue instanceof Number) {
            // This assumes that nf is a duplicate of getNumberFormat().
            // For example, 1234.00 becomes 1,234
            return nf.format(myValue);
        } else if (checkBeforeSave()) {
            // Invalid value not permitted when checking before save.
            throw new FormException("Invalid number '" + myValue.toString() + "' (class " + myValue.getClass().getName() + ").");
        }
        else {
            // Invalid value is logged and saved as displayed.
            LogMgr.logError("Invalid number '" + myValue.toString() + "' (class " + myValue.getClass().getName() + ").");
            return myComponent.getText();
        }
    }

    /**
     * Sets the displayed text, applying the format pattern if any, and
     * validates/formats it with the input verifier.
     */
    private void setText(String value) {
        // verifier formats value after load, unless the value is placed into the text field passed in
        if (formatPattern != null && value != null && !value.equals("")) {
            DecimalFormat myFormatter = new DecimalFormat(formatPattern);
            // new Double(value) throws NumberFormatException on non-numeric text. For example, the
            // pattern "#,##0.00" turns "1234.5" into "1,234.50". A new formatter is built on each
            // call, using the default locale.
            try {
                NumberFormat nf = getNumberFormat();
                Number num = nf == null ? (Number) new Double(value) : myFormItem.parse(value, nf);
                value = myFormatter.format(num);
            } catch (FormException e) {
                throw new IllegalArgumentException("Can't format '" + value + "'.", e);
            }
        }
        myComponent.setText(value);
        // The verifier runs on every programmatic change, not only when focus leaves the field.
        // This keeps myValue and the border in step with loads, clears and resolved imports, and
        // getText() relies on myValue.
        getInputVerifier().verify(myComponent);
    }

    /**
     * Collects import information.
     *
     */
    class MyFieldConflict extends BaseFieldConflict {
        MyFieldConflict(String importedValue) throws FormException {
            // Only data types 1 and 3 pass the load scale factor; others pass 0.
            super(myFormItem.getFormDescription(), importedValue, getNumberFormat(), (myDataType == 1 || myDataType == 3) ? myFormItem.getLoadScaleFactor() : 0);
            // The resolution flag starts as true exactly when the current form value is blank.
            setResolution(isBlank(getCurrentFormValue()));
        }

        public String getDescription() throws FormException {
            String s = myComponent.getToolTipText();
            if (s == null || s.length() == 0) {
                // Falls back to the key when there is no tooltip text.
                s = getKey();
            }
            return stripHTML(s);
        }

        public Object getCurrentFormValue() throws FormException {
            // the verified value, or the saved text when there is none
            return myValue == null ? getText() : myValue;
        }

        public void resolve() throws FormException {
            if (isResolutionImportedValue()) {
                // Accepting the import goes through setText(), so the format pattern and the
                // verifier apply.
                setText(getImportedValue().toString());
            }
        }
    }

    /**
     * Both formats use the default locale with 0 to 20 fraction digits and differ only in
     * grouping. For example, 1234.5 is shown as "1,234.5" or "1234.5" in an English locale. Other
     * types get null, meaning the text is not numeric.
     */
    private NumberFormat createNumberFormat(int dataType, boolean useGrouping) throws FormException {
        switch (dataType) {
            case 0:
            case 1:
            case 3:
                if (useGrouping) { // display with grouping separators
                    NumberFormat numberFormatGroup = NumberFormat.getNumberInstance();
                    numberFormatGroup.setMinimumFractionDigits(0);
                    numberFormatGroup.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormatGroup.setGroupingUsed(true);
                    return numberFormatGroup;
                } else { // number format for edit mode - thousands sep. not displayed
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMinimumFractionDigits(0);
                    numberFormat.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormat.setGroupingUsed(false);
                    return numberFormat;
                }
            default:
                return null;
        }
    }

}
