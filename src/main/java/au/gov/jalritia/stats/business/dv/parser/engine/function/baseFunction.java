/*
 * Shared helpers for operand-based functions. They pick a result data type for a pair of operands,
 * check operands before evaluation and log operands at debug level. resolveDataType tests its
 * rules in a fixed order, so the first match wins. The two check methods abort evaluation by
 * throwing DVEvaluationException.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

import org.apache.log4j.Logger;

public abstract class baseFunction {

  private static final Logger log = Logger.getLogger(baseFunction.class.getName());

  /**
   * Identical types keep that type. Otherwise the STRING test runs, then MONETARY, then two
   * numeric types widen to DOUBLE, and anything else gives NULL. The order matters: a pair
   * accepted by both the STRING and the MONETARY hasMatching tests resolves to STRING, because
   * that test runs first.
   */
  protected OperandDataType resolveDataType(Operand leftHandOperand,
      Operand rightHandOperand) {

    // Deal with occurrence of predefined data types for both operands
    if (sameDataType(leftHandOperand, rightHandOperand)) {
      return leftHandOperand.getDataType();
    }
    if (hasStringType(leftHandOperand, rightHandOperand)) {
      return OperandDataType.STRING;
    }
    if (hasMonetaryType(leftHandOperand, rightHandOperand)) {
      return OperandDataType.MONETARY;
    }

    // Deal with occurrence of pre-defined data types for at least one
    // operand
    if (bothNumeric(leftHandOperand, rightHandOperand)) {
      return OperandDataType.DOUBLE;
    }

    return OperandDataType.NULL;
  }

  private boolean bothNumeric(Operand leftHandOperand,
      Operand rightHandOperand) {
    return leftHandOperand.getDataType().isNumeric()
        && rightHandOperand.getDataType().isNumeric();
  }

  private boolean hasMonetaryType(Operand leftHandOperand,
      Operand rightHandOperand) {
    return OperandDataType.MONETARY.hasMatching(
        leftHandOperand.getDataType(),
        rightHandOperand.getDataType());
  }

  private boolean hasStringType(Operand leftHandOperand,
      Operand rightHandOperand) {
    return OperandDataType.STRING.hasMatching(
        leftHandOperand.getDataType(),
        rightHandOperand.getDataType());
  }

  private boolean sameDataType(Operand leftHandOperand,
      Operand rightHandOperand) {
    return leftHandOperand.getDataType().equals(
        rightHandOperand.getDataType());
  }

  /**
   * A null operand on either side passes without error, so missing data does not fail the check.
   * Only two non-null operands that isSimilarType rejects throw, and the message carries both
   * operands.
   */
  protected void checkOperandSimilarType(Operand op1, Operand op2, String functionName)
                                                            throws DVEvaluationException {
    if (op1.isNull() || op2.isNull()) {
      return; // can be null - due to missing data
    } else if (!op1.isSimilarType(op2)) {
        throw new DVEvaluationException("Operands not compatible for "
            + functionName + "\nOperand 1 " + op1 + "\nOperand 2 "
            + op2);
    }

  }

  /**
   * Unlike the similar-type check there is no null exemption here: the operand's data type itself
   * must report numeric.
   */
  protected void checkOperandIsNumeric(Operand op, String functionName)
                                                                      throws DVEvaluationException {
    if (!op.getDataType().isNumeric()) {
        throw new DVEvaluationException("Operand data type not compatible for "
            + functionName + "\nOperand : " + op);
    }

  }

  /**
   * The isDebugEnabled guard stops the message string from being built when debug logging is off.
   */
  protected void displayOp(String desc, Operand op) {
    if (log.isDebugEnabled()) {
      log.debug(desc + ":  " + op.toString());
    }
  }

}
