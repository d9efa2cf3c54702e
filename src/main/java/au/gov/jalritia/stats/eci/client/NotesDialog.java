/*
 * Shows initialText in a scrollable, editable text area under the given title, with the caret at
 * the end, and getText returns whatever the area currently holds.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NotesDialog extends StatsDialog {
    private final JTextArea myNote;
    public NotesDialog(Frame parent, String description, String initialText) throws Exception {
        super(parent);
        setTitle(description);
        myNote = new JTextArea(initialText);
        // A null initialText gives an empty area, and the caret is not moved.
        if (initialText != null) {
            myNote.setCaretPosition(initialText.length());
        }
        build();
    }

    public Component createMainPanel() throws Exception {
        return new JScrollPane(myNote);
    }

    public String getText() {
        return myNote.getText();
    }
}
