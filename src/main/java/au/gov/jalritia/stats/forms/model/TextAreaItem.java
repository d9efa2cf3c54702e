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
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * An Item representing a Swing JTextArea.
 *
 */
public class TextAreaItem extends BaseItem {

  // Fields
  //-------------------------------------------------------------------------

  // Static fields
  //-------------------------------------------------------------------------
  private static final Logger logger = Logger.getLogger(TextAreaItem.class);

  // Member fields
  //-------------------------------------------------------------------------
  private final String myXBRLType;
  private final JTextArea myComponent;
  private final int myDataType;
  private final int myPrecision;
  private final FormItem myFormItem;
  private String formatPattern;

  /**
   * Holds a Number once the text parses, the rejected text as a String when verification fails,
   * and null when the field is empty; for non-numeric data types it normally stays null, so
   * getText falls back to the raw component text.
   */
  private Object myValue = null;  // Either a Number or a String
  private FocusListener myFocusListener = null;
  private InputVerifier myInputVerifier = null;

  // Constants
  //-------------------------------------------------------------------------
  protected static final String PROP_DATA_TYPE = "dataType";
  protected static final String PROP_PRECISION = "precision";
  protected static final String PROP_FOCUS_LISTENER = "focusListener";

  /**
   * A literal constant identifying 'no precision'.
   *
   */
  private static final int PRECISION_NULL = -1;
  private static final String DERIVATION_RULE_NULL = "";

  private static final Border ourRedBorder =
         BorderFactory.createLineBorder(Color.red);

  //=========================================================================

  /**
   * Construct a TextAreaItem with the default precision.
   *
   * No derivation rule is applied to this item.
   *
   * @param comp the represented JTextArea Component.
   * @param code the field ID code.
   * @param XBRLType the type and value use in an XBRL instance.
   * @param dataType the datatype - see class DataType.
   * @param formItem the containing FormItem.
   * @exception FormException on any fault.
   */
  public TextAreaItem(JTextArea comp, String code, String XBRLType, String dataType, FormItem formItem)
    throws FormException
  {
    this(comp, code, XBRLType, dataType, PRECISION_NULL,
         DERIVATION_RULE_NULL, formItem);
  }



  /**
   * Construct a TextAreaItem with the default precision and a format pattern.
   *
   * No derivation rule is applied to this item.
   *
   * @param comp the represented JTextArea Component.
   * @param code the field ID code.
   * @param XBRLType the type and value use in an XBRL instance.
   * @param dataType the datatype - see class DataType.
   * @param formItem the containing FormItem.
   * @param formatPattern the DecimalFormat pattern applied to set values.
   * @exception FormException on any fault.
   */
  public TextAreaItem(JTextArea comp, String code, String XBRLType, String dataType, FormItem formItem, String formatPattern)
    throws FormException
  {
    this(comp, code, XBRLType, dataType, PRECISION_NULL,
         DERIVATION_RULE_NULL, formItem);
        // Set only after delegation, so the constructor's setText("") runs with no pattern. An
        // empty value skips the pattern anyway.
        this.formatPattern = formatPattern;
  }
 


  /**
   * Construct a TextAreaItem using a specified precision.
   *
   * No derivation rule is applied to this item.
   *
   * @param comp the represented JTextArea Component.
   * @param code the field ID code.
   * @param XBRLType the type and value use in an XBRL instance.
   * @param dataType the datatype - see class DataType.
   * @param precision the precision to use, or PRECISION_NULL.
   * @param formItem the containing FormItem.
   * @exception FormException on any fault.
   */
  public TextAreaItem(JTextArea comp, String code, String XBRLType, String dataType, int precision, FormItem formItem)
    throws FormException
  {
    this(comp, code, XBRLType, dataType, precision,
         DERIVATION_RULE_NULL, formItem);
  }



  /**
   * Construct a TextAreaItem with the default precision.
   *
   * @param comp the represented JTextArea Component.
   * @param code the field ID code.
   * @param XBRLType the type and value use in an XBRL instance.
   * @param dataType the datatype - see class DataType.
   * @param derivationRule the derivation rule, or
   * '""' if there isn't one.
   * @param formItem the containing FormItem.
   * @exception FormException on any fault.
   */
  public TextAreaItem(JTextArea comp, String code, String XBRLType, String dataType,
    String derivationRule, FormItem formItem)
    throws FormException
  {
    this(comp, code, XBRLType, dataType, PRECISION_NULL, derivationRule,
      formItem);
  }



  /**
   * Construct a TextAreaItem.
   *
   * @param comp the represented JTextArea Component.
   * @param code the field ID code.
   * @param XBRLType the type and value use in an XBRL instance.
   * @param dataType the datatype - see class DataType.
   * @param precision the precision to use, or PRECISION_NULL.
   * @param derivationRule the derivation rule, or
   * '""' if there isn't one.
   * @param formItem the containing FormItem.
   * @exception FormException on any fault.
   */
  private TextAreaItem(JTextArea comp, String code, String XBRLType,
    String dataType, int precision,
    String derivationRule, FormItem formItem)
    throws FormException
  {
    super(code);
    myComponent = comp;
    myXBRLType = XBRLType;
    myDataType = DataType.toInt(dataType);
    myFormItem = formItem;
    myPrecision = precision;
    // A rule of length zero adds no DerivationItem. A null rule throws here.
    if (derivationRule.length() > 0) {
      addItem(new DerivationItem(derivationRule,
                                      myFormItem));
      myComponent.setEditable(false);
      myComponent.setEnabled(false);
    }
    // Data types 0, 1 and 3 are numeric.
    switch (myDataType) {
    case 0 :
    case 1 :
    case 3 :
      myComponent.addFocusListener(getFocusListener());
      break;
    }
    // Installed before setText("") so that the verifier runs and myValue starts as null.
    myComponent.setInputVerifier(getInputVerifier());
    myComponent.getDocument().addDocumentListener(formItem.getDocumentListener());
    myComponent.setText("");

    // Install a keystroke to paste MS-Excel clipboard.
    InputMap inputMap = myComponent.getInputMap(JComponent.WHEN_FOCUSED);
    ActionMap actionMap = myComponent.getActionMap();
    KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0, false);
    // The existing binding for the key is looked up and handed to the Excel paste action before
    // the new binding replaces it.
    BaseItem.installKeyAction(inputMap, actionMap, paste, formItem.getExcelPasteToTextAreaAction(inputMap.get(paste)));

    // Ctrl+V gets the same treatment as the dedicated paste key.
    paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
    BaseItem.installKeyAction(inputMap, actionMap, paste, formItem.getExcelPasteToTextAreaAction(inputMap.get(paste)));
  }



  //=========================================================================
  // Public Methods
  //=========================================================================

  /**
   * Clear the item.
   *
   * @exception FormException
   */
  public void clear() throws FormException
  {
    // setText runs the verifier, which resets myValue to null and restores the default border.
    setText("");
    super.clear();
  }



  /**
   * Get the Swing component which implements this Item.
   *
   * @return the Swing component which implements this FormItem.
   */
  public Component getGUI() {
    return myComponent;
  }



  /**
   * Get the value of the XBRL 'type' attribute.
   *
   * This is used when saving values.
   *
   * @return the type.
   */
  protected String getXBRLType() { return myXBRLType; }



  //=========================================================================
  // Item interface methods
  //=========================================================================

  /**
   * Load a text value.
   *
   * @param element an XML element containing the saved value.
   * @param importConflictHandler if not <code>null</code>, this is not a
   * normal load - it is an import, and field conflict resolution
   * has to be performed, so instead of loading this value
   * directly, add it to a list of import conflicts.
   */
  public void load(Element element, FieldConflictHandler importConflictHandler)
    throws FormException {
      String val = "";
      try {
        val = DomUtil.getText(element);
        if(importConflictHandler == null) {
          String dType = element.getAttribute("data_type");
          // Reformatting depends on the data_type saved in the element, not on this item's type.
          // Blank values are never reformatted.
          if((dType.equalsIgnoreCase(DataType.toString(1)) ||
                dType.equalsIgnoreCase(DataType.toString(3))) 
            && !(val.trim().equals(""))) {
                try {
                   double amount = Double.parseDouble(val);
                   NumberFormat nf = createNumberFormat(myDataType, true);
                   int p = myFormItem.getPrecision();
                   // Setting both minimum and maximum to the form precision fixes the decimals.
                   // With p = 2, "1234.5" becomes "1,234.50" under a locale that groups with
                   // commas.
                   nf.setMinimumFractionDigits(p);
                   nf.setMaximumFractionDigits(p);
                   val = nf.format(amount);
                }
                catch (Exception e) {
                }
            }
          setText(val);
        }
        else {  //import situation, detect field conflicts
          importConflictHandler.add(new MyFieldConflict(val));
        }
      }
      catch (Exception e) {
        throw new FormException("Can't " + (importConflictHandler == null ?
                                           "load" : "import") +
                                " field " + getKey() + " = '" + val + "'.", e);
      }
    }


  /**
   * Load an XBRL 2.0 field.
   *
   * @param element the DOM element containing the XBRL value.
   * @param importConflictHandler the FieldConflictHandler; a
   * FormException is thrown if it is <code>null</code>.
   */
  protected void xbrlImport(Element element,
                FieldConflictHandler importConflictHandler) throws FormException {
        String val = "";
        try {
          val = DomUtil.getText(element);
          if (importConflictHandler != null) {
            String importVal = val;

            if (val.length() > 0) {
              NumberFormat nf = createNumberFormat(myDataType, true);
              if (nf != null) {
                // Get the XBRL scaleFactor.
                String scaleFactorText =
                 DomUtil.getAncestorAttribute(element, "scaleFactor");
                // An absent scaleFactor attribute counts as 0. Non-numeric text makes parseInt
                // throw, and the catch below reports that as a failed import.
                int scaleFactor =
                    (scaleFactorText.length() > 0) ? Integer.parseInt(scaleFactorText) : 0;

                // Scale any monetary figures, to normal units.
                if (myDataType == 1
                  || myDataType == 3) {
                  // The file's scale is made relative to the form's scale. A file scaleFactor of 6
                  // on a form with scale factor 3 multiplies by 1000; equal factors leave the
                  // value unscaled.
                  scaleFactor -= myFormItem.getScaleFactor();
                }

                // If we have a scale factor then format into
                // the desired display format.
                double d = myFormItem.parse(val, nf).doubleValue();
                if (scaleFactor != 0) {
                  d *= Math.pow(10, scaleFactor);
                }

                // Rounded before formatting, so the imported text carries the rounded figure with
                // grouping.
                d = Rounding.round(d);
                importVal = nf.format(d);
              }
            }
            // Empty values and non-numeric types are passed to the conflict handler as the raw
            // text.
            importConflictHandler.add(new MyFieldConflict(importVal));
          }
          else {
            // Thrown inside the try, so the catch below wraps it in a second FormException that
            // names the field.
            throw new FormException(" No FieldConflictHandler was provided.");
          }
        }
        catch (Exception e) {
          throw new FormException("Can't import XBRL 2.0" +
                                  " into field " + getKey() + " = '" + val + "'.", e);
        }
      }



  /**
   * Save the value for this field.
   *
   * @param parent the parent element for new child DOM nodes.
   */
  public void save(Element parent) throws FormException
  {
    try {
      Element ele = createChild(parent, "item", true);
      ele.setAttribute("type", myXBRLType);
      ele.setAttribute("data_type", DataType.toString(myDataType));
      createCDATAChild(ele, getText());
      super.save(ele);
    }
    catch (Exception e) {
      // Uses the raw component text, because getText may be what failed.
      throw new FormException("Can't save " + getKey() + " = '" +
                              myComponent.getText() + "'.", e);
    }
  }



  /**
   * Add an Item as a property of this FormItem.
   *
   * @param item the Item to add.
   */
  public void addItem(Item item)
  {
    super.addItem(item);

    // A derived field is read-only, whether the rule came through the constructor or through this
    // method.
    if (item instanceof DerivationItem) {
      myComponent.setEditable(false);
      myComponent.setEnabled(false);
    }
  }



  //=========================================================================
  // Other methods
  //=========================================================================

  /**
   * Get an InputVerifier which verifies a TextAreaItem.
   *
   * @return an InputVerifier.
   */
  InputVerifier getInputVerifier()
  {
    if (myInputVerifier == null) {
      myInputVerifier =
        new
        InputVerifier()
      {
        public boolean verify(JComponent input) {
          String displayedValue = myComponent.getText().trim();

          // Must be 7-bit ASCII.

          if (!FormUtil.isSevenBitAscii(displayedValue)) {
            setValueAndRedBorder(displayedValue);
            return false;
          }

          NumberFormat nf;
          try {
            nf = getNumberFormat();
          }
          catch (FormException e) {
            LogMgr.log(" Can't getNumberFormat() to validate input.",
                       e);
            // If no format can be obtained, the input is accepted so that focus is not trapped in
            // the field.
            return true;
          }

          // Non-numeric types accept any 7-bit ASCII text and leave myValue untouched.
          if (nf == null) {
            setDefaultBorder();
            return true;
          }

          if (displayedValue.length() != 0) {
            try {
              Number num = myFormItem.parse(displayedValue, nf);

              // Negative values are not allowed for data type 3.

              if (myDataType == 3
                  && num.doubleValue() < 0) {
                setValueAndRedBorder(displayedValue);
                return false;
              }

              // If there is a load scale factor,

              double d = num.doubleValue();

              int loadScaleFactor = myFormItem.getLoadScaleFactor();
              if ((myDataType == 1
                     || myDataType == 3)
                  && loadScaleFactor != 0) {
                // A zero value is left unscaled. Otherwise, with a load scale factor of 3, an
                // entry of 12.5 becomes 12500 before rounding.
                if (d != 0) {

                  // Apply the scale factor and round to the nearest unit.

                  d *= Math.pow(10, loadScaleFactor);
                  d = Rounding.round(d);
                  num = new Double(d);
                }
              }

              myValue = num;

              // Precision trounces datatype for format precision.

              int precision = myPrecision == PRECISION_NULL
                                && (myDataType == 1
                                    || myDataType == 3)
                              ? myFormItem.getPrecision() : myPrecision;

              String val = precision == PRECISION_NULL ?
                myFormItem.format(num, nf) :
                myFormItem.format(num, nf, precision);

              // Once the value is ok, set it into the field, formatted
              // for the current data type.

              if (!displayedValue.equals(val)) {
                myComponent.setText(val);
              }
            }
            catch (Exception e) {
              logger.error("inputverify",e);

              // Parse error, so just display incorrect value.
              // If the value was invalid, colour the field red.

              setValueAndRedBorder(displayedValue);
              return false;
            }
          } else {
            // An empty field clears the value, and it then saves as an empty string.
            myValue = null;
          }
          setDefaultBorder();
          return true;
        }

        /**
         * Take invalid value, leaving it as a String,
         * and colour the border red.
         *
         * @param displayedValue the invalid value to be left as is.
         */
        private void setValueAndRedBorder(String displayedValue)
        {
          myValue = displayedValue;
          myComponent.setBorder(ourRedBorder);
        }



        /**
         * Remove the red border, back to default.
         *
         */
        private void setDefaultBorder()
        {
          myComponent.setBorder(myDefaultBorder);
        }

        // Captured when the verifier is first created, which happens inside the constructor, so
        // this is the border the component had at construction.
        private Border myDefaultBorder = myComponent.getBorder();
      };
    }

    return myInputVerifier;
  }



  /**
   * Get the NumberFormat to apply to numeric Items.
   *
   * @return the correct NumberFormat.
   */
  private NumberFormat getNumberFormat()
    throws FormException
  {
    return createNumberFormat(myDataType, true);
  }



  /**
   * Get the FocusListener.
   *
   * @return a FocusListener object which acts on focus changes.
   */
  FocusListener getFocusListener()
  {
    if (myFocusListener == null) {
      myFocusListener =
        new
        FocusListener()
      {
        public void focusGained(FocusEvent ev) {
          try {
            Rectangle rect = myComponent.getBounds();
            JScrollPane sp =
              (JScrollPane) SwingUtilities.getAncestorOfClass(Class.
              forName("javax.swing.JScrollPane"),
              myComponent);
            JComponent scrolledChild =
              (JComponent) sp.getViewport().getView();
            rect = SwingUtilities.convertRectangle(myComponent.
              getParent(), rect, scrolledChild);
            scrolledChild.scrollRectToVisible(rect);
          }
          catch (Exception e) {
            LogMgr.log("Can't scroll to show selected field.", e);
          }

          try {
            // No grouping while editing. Invalid text, held as a String, is left exactly as typed.
            NumberFormat nf = createNumberFormat(myDataType, false);
            if (nf != null && (myValue == null || myValue instanceof Number)) {
              myComponent.setText(myFormItem.format((Number) myValue, nf));
            }
          }
          catch (FormException e) {
            LogMgr.log("Can't reformat for editing.", e);
          }
        }



        public void focusLost(FocusEvent e) {
        }
      };
    }

    return myFocusListener;
  }



  /**
   * Get the text, as a serialized number format which always has an ASCII period
   * as the decimal point separator.
   *
   * @return a serialized number format which always has an ASCII period as the decimal point separator.
   * @exception FormException if the value in the component field is not a valid number.
   */
  private String getText() throws FormException {

    // Just in case the InputVerifier stuffed up.
    validateAsciiString(myComponent.getText());

    NumberFormat nf = createNumberFormat(myDataType, true);

    // Non-numeric types are saved as the raw component text.
    if (nf == null) {
      return myComponent.getText();
    }

    if (myValue == null) {
      return "";
    }

    if (myValue instanceof Number) {
      return nf.format(myValue);
    }

    // There should be no way that an invalid value can
    // pass through InputVerification without causing an error.
    // But just in case there is ....

    if (checkBeforeSave()) {
      throw new FormException("Invalid number '" + myValue.toString() +
                              "' (class " + myValue.getClass().getName() +
                              ").");
    } else {
      LogMgr.logError("Invalid number '" + myValue.toString() +
                              "' (class " + myValue.getClass().getName() +
                              ").");

      return myComponent.getText();
    }
  }


  /**
   * Set the text.
   *
   * Apply an InputVerifier to colour borders etc.
   *
   * @param value the new value for the Item.
   */
  private void setText(String value) {
                // The pattern applies only to non-empty text. The text must parse as a number in
                // the default locale, or a NumberFormatException escapes to the caller.
                if((formatPattern!=null)&&(value!=null)&&(!value.equals(""))) {
                        DecimalFormat myFormatter = new DecimalFormat(formatPattern);
                        Number parsed;
                        try {
                          parsed = NumberFormat.getNumberInstance().parse(value);
                        }
                        catch (ParseException e) {
                          throw new NumberFormatException(value);
                        }
                        value = myFormatter.format(parsed);
                }
    myComponent.setText(value);
    // Verifying immediately keeps myValue and the border in step with text set from code, without
    // waiting for a focus change.
    getInputVerifier().verify(myComponent);
  }



  //=========================================================================
  // Class MyFieldConflict
  //=========================================================================

  /**
   * An FieldConflict for TextAreaItems items.
   *
   */
  class MyFieldConflict extends BaseItem.BaseFieldConflict {
    /**
     * Monetary types compare imported values using the form's load scale factor; other types use
     * 0.
     */
    MyFieldConflict(String importedValue) throws FormException {
      super(myFormItem.getFormDescription(),
            importedValue, getNumberFormat(),
            myDataType == 1 || myDataType == 3
            ? myFormItem.getLoadScaleFactor() : 0);
      // The resolution flag is taken from whether the current form value is blank.
      setResolution(isBlank(getCurrentFormValue()));
    }



    public String getDescription() throws FormException {
      // Falls back to the field key when there is no tooltip. HTML is stripped either way.
      String s = myComponent.getToolTipText();
      if (s == null || s.length() == 0) {
        s = TextAreaItem.this.getKey();
      }
      return BaseItem.stripHTML(s);
    }



    public Object getCurrentFormValue() throws FormException {
      return myValue == null ? getText() : myValue;
    }



    public void resolve() throws FormException {
      if (isResolutionImportedValue()) {
        // Goes through setText, so the format pattern and the verifier both apply to the imported
        // value.
        setText(getImportedValue().toString());
      }
    }
  }



  //=========================================================================
  // Private methods
  //=========================================================================

  private NumberFormat createNumberFormat(int dataType, boolean useGrouping)
    throws FormException {
    NumberFormat nf;
    // Types 0, 1 and 3 share one format of up to 20 fraction digits in the default locale. Any
    // other type returns null, which callers treat as free text.
    switch (dataType) {
    case 0 :
      nf = NumberFormat.getNumberInstance();
      nf.setMinimumFractionDigits(0);
      nf.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
      nf.setGroupingUsed(useGrouping);
      break;

    case 1 :
    case 3 :
      nf = NumberFormat.getNumberInstance();
      nf.setMinimumFractionDigits(0);
      nf.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
      nf.setGroupingUsed(useGrouping);
      break;

    default :
      nf = null;
      break;
    }

    return nf;
  }

}
