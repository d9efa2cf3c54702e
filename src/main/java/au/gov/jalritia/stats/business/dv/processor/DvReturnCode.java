/*
 * Ranks validation outcomes from best to worst by declaration order. It also converts between
 * outcomes and status strings.
 */
package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.constant.Criticality;

public enum DvReturnCode {
  /**
   * Declaration order is the ranking used by isBetterThan and isWorseThan, so reordering the
   * constants changes every comparison. RTN_SYS_ERROR shares the "FAILED" text with RTN_FAILED.
   */
  RTN_SUCCESS("SUCCESSFUL"), RTN_PENDING("PENDING"), RTN_CONFIRMATION("CONFIRMATION"), RTN_MANDATORY(
      "MANDATORY"), RTN_FAILED("FAILED"), RTN_SYS_ERROR("FAILED");

  private String value;

  private DvReturnCode(String val) {
    this.value = val;
  }

  @Override
  public String toString() {
    return this.value;
  }

  public boolean isBetterThan(DvReturnCode that) {
    return this.ordinal() < that.ordinal();
  }

  public boolean isWorseThan(DvReturnCode that) {
    return this.ordinal() > that.ordinal();
  }

  public boolean notEquals(DvReturnCode that) {
    return !this.equals(that);
  }

  /**
   * Returns the first constant whose text matches exactly, so "FAILED" always yields RTN_FAILED
   * and never RTN_SYS_ERROR. Unknown text gives null, and a null value throws
   * NullPointerException.
   */
  public static DvReturnCode get(String value) {
    for (DvReturnCode d : values())
      if (value.equals(d.value))
        return d;
    return null;
  }

  /**
   * A status outside the listed ones, null included, falls to criticality. Criticality MANDATORY,
   * matched case-insensitively, gives RTN_MANDATORY, and anything else gives RTN_CONFIRMATION. For
   * example, status "FALSE" with the text of Criticality.MANDATORY gives RTN_MANDATORY.
   */
  public static DvReturnCode get(String status, String criticality) {
    DvReturnCode newStatus = RTN_FAILED;
    if ("TRUE".equals(status) || "SUCCESSFUL".equals(status)
        || "CONFIRMED".equals(status) || "HEURISTIC".equals(status)
        || "OVERRIDDEN".equals(status)) {
      newStatus = RTN_SUCCESS;
    } else if ("PENDING".equals(status)) {
      newStatus = RTN_PENDING;
    } else if ("FAILED".equals(status)) {
      newStatus = RTN_FAILED;
    } else {
      if (Criticality.MANDATORY.toString().equalsIgnoreCase(criticality))
        newStatus = RTN_MANDATORY;
      else
        newStatus = RTN_CONFIRMATION;
    }
    return newStatus;
  }
  
  /**
   * Confirmation and mandatory both map to "FALSE", and a null code maps to "FAILED".
   */
  public static String getAppropriateStatusCode (DvReturnCode dvReturnCode) {
    String result = "";
    if (RTN_FAILED.equals(dvReturnCode) || RTN_SYS_ERROR.equals(dvReturnCode)) {
      result = "FAILED";
    } else if (RTN_CONFIRMATION.equals(dvReturnCode) || RTN_MANDATORY.equals(dvReturnCode)) {
      result = "FALSE";
    } else if (RTN_PENDING.equals(dvReturnCode)) {
      result = "PENDING";
    } else if (RTN_SUCCESS.equals(dvReturnCode)) {
      result = "TRUE";
    } else {
      result ="FAILED";
    }
    return result;
  }
}
