/*
 * Carries a user-facing message for PDF print failures as an EciClientException.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.eci.client.EciClientException;

public class PDFPrintException extends EciClientException {

public PDFPrintException(String message){
    super(message);
  }
}
