/*
 * Simple FormDescriptor holding a Form plus receipt number, authentication code and submission
 * date, each settable independently.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.eci.client.FormDescriptor;
import au.gov.jalritia.stats.forms.Form;

public class MyFormDescriptor implements FormDescriptor {
  private Form oForm;
  private String sReceiptNum;
  private String sAuthCode;
  private String sDateSubmitted;

  /**
   * Only the form is set; the three strings stay null until their setters run, which
   * ITextReturnProcessor treats as empty header values.
   */
  public MyFormDescriptor(Form oForm) {
    this.oForm = oForm;
  }

  @Override
  public void setForm(Form form) {
    oForm = form;
  }

  @Override
  public void setReceiptNum(String receiptNum) {
    sReceiptNum = receiptNum;
  }

  @Override
  public void setAuthenticationCode(String authenticationCode) {
    sAuthCode = authenticationCode;
  }

  @Override
  public void setDateSubmitted(String submittedDate) {
    sDateSubmitted = submittedDate;
  }

  @Override
  public Form getForm() {
    return oForm;
  }

  @Override
  public String getReceiptNum() {
    return sReceiptNum;
  }

  @Override
  public String getAuthenticationCode() {
    return sAuthCode;
  }

  @Override
  public String getDateSubmitted() {
    return sDateSubmitted;
  }
}
