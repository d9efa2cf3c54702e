/*
 * Lets the user add to the model's internal package lodgement note through a NotesDialog. The
 * constructor takes the action label, the N mnemonic, the description and the icon from property
 * keys and keeps the forms controller for its date format. eciAction calls saveTempFile, builds a
 * prefilled text of the existing note plus an "At <date> <user> said:" header, and shows the
 * dialog at a size read from properties. It stores the edited text only when it differs from the
 * prefill, and passes an out-of-memory error to ClientUtil.outOfMemHalt.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowControllerForms;
import au.gov.jalritia.stats.eci.client.NotesDialog;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import org.apache.log4j.Logger;

public class InternalPackageLodgementNotesAction  extends EciAction {

    private static final Logger logger = Logger.getLogger(InternalPackageLodgementNotesAction.class);

    /**
     * Supplies the date format used in the note header, so each stamp matches the form's date
     * style.
     */
    private EciWindowControllerForms formsController;

    public InternalPackageLodgementNotesAction(EciWindowControllerForms formsController) {
        super(StatsProperties.get("tools.notes.internalPackageLodgement.text", "Notes..."),
            EciFactory.getWindow());

        this.formsController = formsController;

        addDescriptionAndIcon(KeyEvent.VK_N,
            null,
            "tools.notes.internalPackageLodgement.description",
            "tools.notes.image");
    }

    /**
     * Perform notes action
     *
     * @param ev
     *            event that occurred
     */
    protected void eciAction(final ActionEvent ev) throws Exception {

        try {

            EciFactory.getModel().saveTempFile();

            StringBuffer content = new StringBuffer(
                    EciFactory.getModel().getInternalPackageLodgementNote());
            // The separator is added only when a note already exists, so a first note does not
            // start with a blank line.
            if (content.length() > 0)
                content.append("\n"); //$NON-NLS-1$

            content.append("At ").append(formsController.getDateFormat().format(new Date())) //$NON-NLS-1$
                    .append(" "); //$NON-NLS-1$
            // Falls back to a placeholder name when the user.name system property is not set.
            content.append(System.getProperty("user.name", "<your name here>")) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" said:\n"); //$NON-NLS-1$

            String title =
                StatsProperties.get("tools.notes.internalPackageLodgement.title",
                    "Internal Package Lodgement Note");

            NotesDialog d = new NotesDialog(EciFactory.getWindow(), title, content.toString());

            // Width and height come from properties with defaults of 400 by 200; a non-numeric
            // value throws NumberFormatException, which is not caught here.
            d.showDialog(Integer.parseInt(StatsProperties.getInstance()
                    .getProperty("notes.width", "400")),
                Integer.parseInt(StatsProperties.get("notes.height", "200")));

            String newContent = d.getText().trim();
            // Both sides are trimmed before comparing. If the user closes the dialog without
            // typing, the text still equals the prefill, so the bare header is never saved.
            // Otherwise the whole dialog text, header included, replaces the note.
            if (!newContent.equals(content.toString().trim())) {
                EciFactory.getModel().setInternalPackageLodgementNote(newContent);
            }
        } catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
    }
}
