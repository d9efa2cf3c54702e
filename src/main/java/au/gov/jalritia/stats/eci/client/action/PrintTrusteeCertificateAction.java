/*
 * Runs as a monitored action with a progress window, and builds and shows a trustee certificate
 * for the open return. It first prompts for a key with a CryptParamDialog. It then computes an MD5
 * digest of the model's serialised output. Next it gathers the return name, period end, entity
 * names, ABN and sector from the first form, the open node and shared singletons, and passes them
 * with the digest to a TrusteeCertificateDialog. Progress advances in thirds and is set to 100
 * before the certificate appears. Every run that reaches the end finishes by throwing
 * CancelledException.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.NullOutputStream;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.TrusteeCertificateDialog;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.OutputStreamWriter;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class PrintTrusteeCertificateAction extends MonitorAction {

    private static final Logger logger = Logger.getLogger(PrintTrusteeCertificateAction.class);

    public PrintTrusteeCertificateAction() {
        // The progress window title and size come from properties, with a 410 by 200 default.
        super(StatsProperties.get("tools.printTrusteeCertificate.text", "Trustee Certificate..."),
              EciFactory.getWindow(), StatsProperties.get("printTrusteeCertificate.progress.title",
                                                          "Trustee Certificate Progress"), Integer
                  .parseInt(StatsProperties.get("printTrusteeCertificate.progress.width", "410")),
              Integer.parseInt(StatsProperties.get("printTrusteeCertificate.progress.height",
                                                   "200")));

        EciAction.addDescriptionAndIcon(this, KeyEvent.VK_T, null,
                "tools.printTrusteeCertificate.description", "tools.printTrusteeCertificate.image");
    }

    /**
     * Perform Print action
     * 
     * @param actionEvent
     *            event that occurred
     */
    protected void monitoredAction(ActionEvent actionEvent) throws Exception {
        try {
            // With three steps, integer division gives an increment of 33. Progress therefore
            // reads 33 and then 66, and is set straight to 100 at the end because 3 × 33 only
            // reaches 99.
            int progress = 0, numberOfSteps = 3;
            int progressInc = 100 / numberOfSteps;

            // Get key
            setDescription("Prompt for key...");
            CryptParamDialog d =
                    new CryptParamDialog(
                            EciFactory.getWindow(),
                            StatsProperties
                                    .get(
                                            "printTrusteeCertificate.security.description",
                                            "Please choose a key for the Trustee's ABN."),
                            1);

            d.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty(
                    "printTrusteeCertificate.security.width", "400")), Integer
                    .parseInt(StatsProperties.getInstance().getProperty(
                            "printTrusteeCertificate.security.height", "120")));

            setPercentComplete(progress += progressInc);

            // Calc auth code
            setDescription("Calculating Authentication Code...");
            // Wrapping a NullOutputStream means the model's bytes are only fed to the MD5 digest
            // and are not kept anywhere.
            DigestOutputStream dout = new DigestOutputStream(new NullOutputStream(), MessageDigest
                    .getInstance("MD5"));
            EciFactory.getModel().write(new OutputStreamWriter(dout));
            // digest() returns the 16-byte MD5 hash, which becomes the authentication code passed
            // to the certificate.
            byte[] digest = dout.getMessageDigest().digest();

            setPercentComplete(progress += progressInc);

            // Display trustee cert
            setDescription("Display Trustee Certificate...");
            TrusteeCertificateDialog tc = new TrusteeCertificateDialog(EciFactory.getWindow());

            // Takes only the first form. The model must hold at least one form, or the iterator's
            // next() throws NoSuchElementException.
            Form firstForm = EciFactory.getModel().getFormsIterator().next();

            String periodEnd = firstForm.getPeriod();

            String returnName = "";
            String sectorName = FormList.getInstance().getMostSpecificSectorName();

            // Stays null when the period does not parse, and is passed to the certificate dialog
            // in that state.
            Date periodEndDate = null;

            Element chooserElement = EciFactory.getModel().getOpenNode().getElement();

            // Replaces the empty initial value; under DOM rules, a missing name attribute yields
            // an empty string rather than null.
            returnName = chooserElement.getAttribute("name");

            // The period is expected as yyyy-MM-dd and is appended to the return name in
            // dd-MMM-yyyy form. If it does not parse, the error is logged, periodEndDate stays
            // null and the name has no period suffix.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                periodEndDate = sdf.parse(periodEnd);

                sdf = new SimpleDateFormat("dd-MMM-yyyy");

                returnName += " for period ending " + sdf.format(periodEndDate);

            } catch (Exception iae) {
                LogMgr.logError("Error formatting date: " + periodEnd, iae);
            }

            // The certificate combines the primary entity name from EntityDetails with the first
            // form's own entity name and ABN.
            tc.init(returnName, periodEndDate, EntityDetails.getInstance().getPrimaryEntityName(),
                    firstForm.getEntityName(), firstForm.getABN(), digest, sectorName);

            setPercentComplete(progress = 100);

            tc.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty(
                    "trusteeCertificate.width", "300")), Integer
                    .parseInt(StatsProperties.get("trusteeCertificate.height", "400")));
            // The run ends with CancelledException instead of a normal return.
            throw new CancelledException();

        } catch (OutOfMemoryError ome) {
            // Only out-of-memory errors are handled here; every other exception, including the
            // CancelledException above, propagates to the caller.
            ClientUtil.outOfMemHalt(ome);
        }
    }
}
