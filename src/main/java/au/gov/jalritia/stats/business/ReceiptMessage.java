/*
 * Minimal contract for reading and setting a single receipt message string.
 */
package au.gov.jalritia.stats.business;

public interface ReceiptMessage
{

    public String getReceiptMessage();

    public void setReceiptMessage(String receiptMessage);
}
