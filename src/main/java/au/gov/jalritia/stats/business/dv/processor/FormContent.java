/*
 * Holds one data attribute value of a form, kept both as text and as a number, together with its
 * data type, precision, identifiers and an optional derivation Rule. The constructor turns the
 * text into the numeric value through setValueNum, which parses only for numeric data types, and
 * applyScalefactor can then rescale that number. setDerivation builds the Rule from an expression
 * and clears both values. update writes the current values back to the ODB_FORM_CONTENT row and
 * then logs any derivation error held by the Rule; setDatabaseUtil must have been called before
 * update.
 */
package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.data.database.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FormContent implements Comparable
{

   /**
    * Process type for derivations.
    */
   public static final String DERIVATION = "DERIVATION";

   /**
    * Package logging instance.
    */
   private static final Logger log = Logger.getLogger(FormContent.class.getName());

   /**
    * Row key in ODB_FORM_CONTENT; update uses it in its WHERE clause, and it also appears in log
    * messages.
    */
   private long myFormContentId = 0;
   private long myElementId = 0;
   /**
    * Update count as loaded; update writes this value plus one but leaves the field itself
    * unchanged.
    */
   private long myUpdateCount = 0;
   /**
    * The id of the cell containing the derivation rule that this data attribute value has been build from.
    */
   private long formContIdControl;
   /**
    * The id of the table to which this data attribute belongs.
    */
   private long formControlIdLivesIn;
   /**
    * Numeric form of the value; null until setValueNum or setValue fills it, and set back to null
    * by createRule. update writes NULL when it is null.
    */
   private Double myValueNum = null;
   /**
    * Text form of the value and the input that setValueNum parses; update writes NULL when it is
    * null.
    */
   private String myValueTxt = null;
   /**
    * The name of the data attribute.
    */
   private String attributeName = "";
   /**
    * The datatype of the data attribute.
    */
   private String myDataType = "";
   /**
    * The derivation rule expression.
    */
   private String myDerivationTxt = null;
   /**
    * Rule built by setDerivation or given through setRule; logDataError reads its error type and
    * message.
    */
   private Rule myRule;
   /**
    * The sequence number. Defaults to zero.
    */
   private int seqNumber = 0;
   /**
    * The precision of the data attribute. Defaults to zero.
    */
   private int precisionNum = 0;
   /**
    * The form code of the form to which this data attributed belongs.
    */
   private String formCode = "";
   private String reportingSub = null;
   /**
    * The consolidation type.
    */
   private String consolidationType = null;
   /**
    * The consolidation id.
    */
   private String consolidationID = null;
   /**
    * Runs the update statement and closes its result set; it must be set before update is called.
    */
   private DatabaseUtil odbDatabaseUtil;

   /**
    * Only the attribute name is set; the ids stay zero, the data type and form code stay empty and
    * both values stay null.
    */
   public FormContent(String name)
   {
      setName(name);
   }

   public FormContent(long formContentId, long elementId, long formContIdControl, long formControlIdLivesIn,
         String attributeName, String dataType, String valueTxt, int precisionNum, int seqNumber)
   {
      this.myFormContentId = formContentId;
      this.myElementId = elementId;
      this.formContIdControl = formContIdControl;
      this.formControlIdLivesIn = formControlIdLivesIn;
      this.attributeName = attributeName;
      this.myDataType = dataType;
      this.myValueTxt = valueTxt;
      this.precisionNum = precisionNum;
      this.seqNumber = seqNumber;
      // The boolean outcome is not kept, so an invalid data type or a failed parse leaves
      // getValueNum null.
      setValueNum();
   }

   public void setFormContentId(long value)
   {
      myFormContentId = value;
   }

   public long getFormContentId()
   {
      return myFormContentId;
   }

   public void setSeqNumber(int seqNumber)
   {
      this.seqNumber = seqNumber;
   }

   public int getSeqNumber()
   {
      return seqNumber;
   }

   public void setPrecisionNum(int precisionNum)
   {
      this.precisionNum = precisionNum;
   }

   public int getPrecisionNum()
   {
      return precisionNum;
   }

   public void setElementId(long value)
   {
      myElementId = value;
   }

   public long getElementId()
   {
      return myElementId;
   }

   public void setUpdateCount(long value)
   {
      myUpdateCount = value;
   }

   /**
    * Each setValue overload changes only one of the two forms and none calls setValueNum, so the
    * number and the text can disagree until setValueNum is called.
    */
   public void setValue(Double value)
   {
      myValueNum = value;
   }

   public void setValue(double value)
   {
      myValueNum = Double.valueOf(value);
   }

   public void setValue(String value)
   {
      myValueTxt = value;
   }

   public Double getValueNum()
   {
      return myValueNum;
   }

   public String getValueTxt()
   {
      return myValueTxt;
   }

   private void setName(String name)
   {
      attributeName = name;
   }

   public String getName()
   {
      return attributeName;
   }

   public void setDataType(String dataType)
   {
      myDataType = dataType;
   }

   public String getDataType()
   {
      return myDataType;
   }

   public void setDerivation(String expression)
   {
      myDerivationTxt = expression;
      // createRule copies the current data type into the new Rule, so setDataType must come before
      // setDerivation for the rule to get the right type.
      createRule(expression);
   }

   public String getDerivation()
   {
      return myDerivationTxt;
   }

   public void setRule(Rule rule)
   {
      myRule = rule;
   }

   public Rule getRule()
   {
      return myRule;
   }

   public void setDatabaseUtil(DatabaseUtil odbDatabaseUtil)
   {
      this.odbDatabaseUtil = odbDatabaseUtil;
   }

   private void createRule(String expression)
   {
      // Both values are cleared, so until a result is stored update writes NULL to both columns.
      myValueNum = null;
      myValueTxt = null;
      Rule newR = new Rule(expression);
      newR.setDataType(myDataType);
      setRule(newR);
   }

   /**
    * Returns false and logs when the data type is not valid or when the text is not entirely a
    * number; non-numeric types leave the numeric value unchanged and return true.
    */
   public boolean setValueNum()
   {
      if (DataType.isNotValid(myDataType))
      {
         log.error("Invalid Data Type [" + myDataType + "] " + toString());
         return false;
      }

      if (DataType.isNumeric(myDataType))
      {
         // Empty text, or text that trims to the word null, gives zero rather than a missing
         // value.
         if (!StringUtils.isEmpty(myValueTxt) && !("null".equals(myValueTxt.trim())))
         {
            // Uses the default locale's number format, so decimal and grouping separators follow
            // that locale.
            NumberFormat numFormat = DecimalFormat.getInstance();
            ParsePosition pp = new ParsePosition(0);
            Number x = numFormat.parse(myValueTxt, pp);
            // The parse must reach the end of the text: "12.5" stops at 4, equal to its length,
            // and 12.5 is kept, while "12abc" stops at 2 of 5 and false is returned. Text that
            // fails at its first character leaves the index at 0, so it also returns here before
            // x, which is then null, is used.
            if (pp.getIndex() != myValueTxt.length())
            {
               log.error(myValueTxt + " invalid Numeric parse at character " + pp.getIndex() + ":" + pp.getErrorIndex());
               return false;
            }

            myValueNum = Double.valueOf(x.doubleValue());
         }
         else
         {
            myValueNum = Double.valueOf(0);
         }
      }
      return true;
   }

   /**
    * Multiplies the numeric value by ten to the power scaleFactor when the data type allows it;
    * for example, 1.5 with a factor of 3 becomes 1500.0. The result is always true.
    */
   public boolean applyScalefactor(int scaleFactor)
   {
      if (DataType.canScalefactorBeApplied(myDataType))
      {
         myValueNum = Double.valueOf(myValueNum * Math.pow(10, scaleFactor));
      }
      return true;
   }

   /**
    * Writes the current values of this form content to the database.
    *
    * @param conn the database connection.
    * @throws DVException if the update fails.
    */

   public void update(Connection conn, String processType, long auditId) throws DVException
   {
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
         log.debug("Update Form Content: " + myDataType + ": " + attributeName + " value=" + myValueTxt);
         final String UPDATE_FORM_CONTENT_SQL = "UPDATE ODB_FORM_CONTENT SET AUDIT_ID=?, UPDATE_COUNT=?, VALUE_NUM=?, VALUE_TXT=? WHERE FRM_CONT_ID=?";
         stmt = conn.prepareStatement(UPDATE_FORM_CONTENT_SQL);
         stmt.setLong(1, auditId);
         // The loaded count is written plus one; for example, 4 is stored as 5 while myUpdateCount
         // stays 4.
         stmt.setLong(2, myUpdateCount + 1);
         if (myValueNum == null)
         {
            stmt.setNull(3, Types.NUMERIC);
         }
         else
         {
            // The number is bound as its Double.toString text, for example 1500.0 or 1.0E7, not as
            // a numeric parameter.
            stmt.setString(3, myValueNum.toString());
         }
         if (myValueTxt == null)
         {
            stmt.setNull(4, Types.VARCHAR);
         }
         else
         {
            stmt.setString(4, myValueTxt);
         }
         stmt.setLong(5, myFormContentId);
         // The returned result set is held only so that the finally block can close it.
         rs = odbDatabaseUtil.executePreparedStatement(stmt, "update form content, converting result type");
         // Errors are logged only after the statement has run; a failing statement skips this and
         // goes to the SQLException path.
         logDataError(processType, auditId);
      }
      catch (SQLException e)
      {
         // SQL failures are wrapped in a DVException that carries the data type, name and text
         // value.
         throw new DVException("Caught Exception (update) " + myDataType + ": " + attributeName + " value=" + myValueTxt, e);
      }
      finally
      {
         odbDatabaseUtil.closeNoEx(rs);
      }
   }

   private void logDataError(String errorType, long auditId) throws DVException
   {
      String errorCde = null;
      String errorTxt = null;

      // Only derivation processing that has a rule can report an error; for other process types
      // errorTxt stays null and nothing is logged.
      if (DERIVATION.equalsIgnoreCase(errorType) && myRule != null)
      {
         errorCde = myRule.getErrorType();
         // Single quotes in the rule message are changed to double quotes before the message is
         // logged.
         errorTxt = myRule.getErrorMessage().replace('\'', '"');
      }

      if (StringUtils.isNotEmpty(errorTxt))
      {
         log.error("error inserting form content, auditId='" + auditId + "' errorType='" + errorType + "' errorCde='" + errorCde
               + "' errortTxt='" + errorTxt + "' formcontentId=" + myFormContentId);
      }
   }

   public String toString()
   {
      String message = "****Form Content\n" + "    Attribute: " + attributeName + "\n" + "    Frm_Cont_Id: " + myFormContentId + "\n"
            + "    Data_Type_Cde: " + myDataType + "\n" + "    Value_Num: " + myValueNum + "\n" + "    Value_Txt: " + myValueTxt + "\n"
            + "    Derivation_Rule_Txt: " + myDerivationTxt + "\n" + "    Precision: " + precisionNum + "\n";
      // Rule details are appended after this object's own fields.
      if (myRule != null)
      {
         message += myRule.toString();
      }
      return message;
   }

   @Override
   public int compareTo(Object obj)
   {
      final FormContent other = (FormContent) obj;
      // The other name is compared with this one, so sorting orders names in reverse, for example
      // "b" before "a".
      return other.attributeName.compareTo(this.attributeName);
   }

   public String getConsolidationType()
   {
      return consolidationType;
   }

   public void setConsolidationType(String consolidationType)
   {
      this.consolidationType = consolidationType;
   }

   public String getReportingSub()
   {
      return reportingSub;
   }

   public void setReportingSub(String reportingSub)
   {
      this.reportingSub = reportingSub;
   }

   public String getFormCode()
   {
      return formCode;
   }

   public void setFormCode(String formCode)
   {
      this.formCode = formCode;
   }

   public String getConsolidationID()
   {
      return consolidationID;
   }

   public void setConsolidationID(String consolidationID)
   {
      this.consolidationID = consolidationID;
   }

   public long getFormContIdControl()
   {
      return formContIdControl;
   }

   public void setFormContIdControl(long formContIdControl)
   {
      this.formContIdControl = formContIdControl;
   }

   public long getFormControlIdLivesIn()
   {
      return formControlIdLivesIn;
   }

   public void setFormControlIdLivesIn(long formControlIdLivesIn)
   {
      this.formControlIdLivesIn = formControlIdLivesIn;
   }

   public String getAttributeName()
   {
      return attributeName;
   }

   public void setAttributeName(String attributeName)
   {
      this.attributeName = attributeName;
   }
}
