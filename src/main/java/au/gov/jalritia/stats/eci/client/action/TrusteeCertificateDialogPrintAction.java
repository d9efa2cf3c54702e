/*
 * Prints the trustee certificate dialog's content from its Print button. eciAction builds a
 * printer job with the printer's default page format and hands it the dialog's MyPageable built
 * for that format. It prints only if the user confirms the system print dialog, so cancelling
 * prints nothing. The label text and its default come from the dialog's properties.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.TrusteeCertificateDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import org.apache.log4j.Logger;

/**
 * Event to handle the Print... button in the certificate dialog.
 */
public class TrusteeCertificateDialogPrintAction extends EciAction {
    private static final Logger logger =
            Logger.getLogger(TrusteeCertificateDialogPrintAction.class);

    private TrusteeCertificateDialog trusteeCertificateDialog;

    public TrusteeCertificateDialogPrintAction(
            TrusteeCertificateDialog trusteeCertificateDialog) {
        super(trusteeCertificateDialog.getProps().getProperty(
                "trusteeCertificate.print.text", "Print..."),
                trusteeCertificateDialog);
        this.trusteeCertificateDialog = trusteeCertificateDialog;
        addDescriptionAndIcon(KeyEvent.VK_P, null,
                "trusteeCertificate.print.description",
                "trusteeCertificate.print.image");
    }

    protected void eciAction(ActionEvent ev) throws Exception {
        logger.debug("eciAction() called");
        PrinterJob pj = PrinterJob.getPrinterJob();
        PageFormat portrait = pj.defaultPage();
        pj.setPageable(trusteeCertificateDialog.new MyPageable(portrait));
        if (pj.printDialog()) {
            pj.print();
        }
    }
}
