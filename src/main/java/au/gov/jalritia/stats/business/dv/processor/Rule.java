package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.util.Rounding;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for rules; holds the expression and the outcome of its evaluation.
 */
public class Rule
{

   protected BigDecimal numericResult = null;
   protected String myStrResult = null;
   // The textual expression of the rule.
   protected String myExpression = "";
   // IF TRUE, Expression has been evaluated or conversion of the Value_Txt for the DERIVATION has been performed.
   protected boolean myEvaluated = false;
   // This would equal the exception error message. If the exception error message is blank, it indicates:
   // - that the derivation was successful
   // - or was not performed because of existing data.
   protected String myErrorMessage = "";
   // The status of the previous calculation.
   protected String myPreviousStatus = "";
   // The Hi-level status of the last Rule to be evaluated.
   protected String myStatus = "";
   protected String myErrorType = "";
   protected int myScalefactor = 0;
   protected String myDataType = "";
   protected Throwable myException = null;

   public Rule(String expression)
   {
      myExpression = expression;
   }

   public String getExpression()
   {
      return myExpression;
   }

   public int getScalefactor()
   {
      return myScalefactor;
   }

   public void setScalefactor(int scaleFactor)
   {
      myScalefactor = scaleFactor;
   }

   public void setDataType(String dataType)
   {
      myDataType = dataType;
   }

   public String getDataType()
   {
      return myDataType;
   }

   public boolean getEvaluated()
   {
      return myEvaluated;
   }

   public void setEvaluated(boolean evaluated)
   {
      myEvaluated = evaluated;
   }

   public void setStatus(String status)
   {
      myStatus = status;
   }

   public String getStatus()
   {
      return myStatus;
   }

   public void setErrorType(String errorType)
   {
      myErrorType = errorType;
   }

   public String getErrorType()
   {
      return myErrorType;
   }

   public String getErrorMessage()
   {
      return myErrorMessage;
   }

   /**
    * Keeps at most the first 3000 characters. A null message stays null.
    */
   public void setErrorMessage(String errorMessage)
   {
      myErrorMessage = StringUtils.substring(errorMessage, 0, 3000);
   }

   /**
    * Returns null when no numeric result has been set.
    */
   public BigDecimal getRoundedResult()
   {
      if (numericResult == null)
      {
         return null;
      }
      return Rounding.roundBigDecimal(numericResult);
   }

   public BigDecimal getNumericResult()
   {
      return numericResult;
   }

   /**
    * A successful result clears any earlier error and marks the rule evaluated. Set errors after
    * results, not before.
    */
   public void setNumericResult(BigDecimal result)
   {
      numericResult = result;
      myErrorMessage = "";
      myEvaluated = true;
   }

   public String getStringResult()
   {
      return myStrResult;
   }

   public void setStringResult(String result)
   {
      myStrResult = result;
      myErrorMessage = "";
      myEvaluated = true;
   }

   /**
    * True only when a result, or an explicit setEvaluated(true), happened and no non-blank error
    * message is held.
    */
   public boolean getSuccess()
   {
      return (getEvaluated()) && StringUtils.isBlank(getErrorMessage());
   }

   public Throwable getException()
   {
      return myException;
   }

   public String toString()
   {
      String message = "****Rule\n" + "    Expression: " + myExpression + "\n" + "    Data_Type_Cde: " + myDataType + "\n"
            + "    Scalefactor: " + myScalefactor + "\n" + "    Evaluated: " + myEvaluated + "\n" + "    Status: " + myStatus + "\n"
            + "    Error_Type: " + myErrorType + "\n" + "    Error_Message: " + myErrorMessage + "\n" + "    Result_Num: "
            + numericResult + "\n" + "    Result_Txt: " + myStrResult + "\n";
      return message;
   }

   public void setException(Throwable exc)
   {
      myException = exc;
   }

   public String getMyPreviousStatus()
   {
      return myPreviousStatus;
   }

   public void setMyPreviousStatus(String myPreviousStatus)
   {
      this.myPreviousStatus = myPreviousStatus;
   }
}
