/*
 * Extends Rule with validation details: an id, a criticality, a user message and an optional form
 * table code. getBooleanResult reads the rounded numeric result as pass or fail. isTableRule
 * decides whether the rule belongs to a table, first from the table code and otherwise from the
 * prefix of the user message.
 */
package au.gov.jalritia.stats.business.dv.processor;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * A Rule whose numeric result is read as a boolean; a rounded result of one means true.
 */
public class ValidationRule extends Rule
{
   /**
    * Lower-case prefix that isTableRule looks for at the start of the lower-cased user message.
    */
   private static final String TABLE_PREFIX = "tbl";
   private long myValId = 0;
   private String ourCriticality = "";
   private String myUserValidationMsg = "";
   private String formTableCode = "";

   public String getFormTableCode()
   {
      return formTableCode;
   }

   public void setFormTableCode(String formTableCode)
   {
      this.formTableCode = formTableCode;
   }

   public ValidationRule(String expression)
   {
      super(expression);
   }

   public void setCriticality(String criticality)
   {
      ourCriticality = criticality;
   }

   public String getCriticality()
   {
      return ourCriticality;
   }

   public void setValId(long valId)
   {
      myValId = valId;
   }

   public long getValId()
   {
      return myValId;
   }

   public void setUserValidationMsg(String userValidationMsg)
   {
      myUserValidationMsg = userValidationMsg;
   }

   public String getUserValidationMsg()
   {
      return myUserValidationMsg;
   }

   public String toString()
   {
      // Shows the rounded numeric result, not the raw value that Rule.toString prints.
      String message = " Rule\n" + "    Expression: " + getExpression() + "\n" + "    Criticality: " + getCriticality() + "\n"
            + "    Data_Type_Cde: " + getDataType() + "\n" + "    Scalefactor: " + getScalefactor() + "\n" + "    Evaluated: "
            + getEvaluated() + "\n" + "    Status: " + getStatus() + "\n" + "    Error_Type: " + getErrorType() + "\n"
            + "    Error_Message: " + getErrorMessage() + "\n" + "    Result_Num: " + getRoundedResult() + "\n" + "    Result_Txt: "
            + getStringResult() + "\n";
      return message;
   }

   public boolean getBooleanResult()
   {
      // A null rounded result gives false; BigDecimal.compareTo ignores scale, so 1 and 1.00 both
      // give true, while 0 or 2 give false.
      return getRoundedResult() != null && BigDecimal.ONE.compareTo(getRoundedResult()) == 0;
   }

   public boolean isTableRule()
   {
      boolean result = false;
      // A non-blank table code decides the answer on its own, whatever the message says.
      if (StringUtils.isNotBlank(getFormTableCode()))
      {
         result = true;
      }
      else
      {
         String errorText = getUserValidationMsg();
         if (errorText != null)
         {
            // Matching is case-insensitive: "TBL Assets must balance" gives true, and a null
            // message leaves the result false.
            result = errorText.toLowerCase().startsWith(TABLE_PREFIX);
         }
      }

      return result;
   }
}
