/*
 * Edits the return level note in the same way as the internal package lodgement notes action, but
 * with its own property keys and model getter and setter. eciAction logs its call and calls
 * saveTempFile. It then appends a dated "At <date> <user> said:" header to the existing note and
 * opens a NotesDialog. The model is updated only when the trimmed dialog text differs from the
 * trimmed prefill.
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

public class NotesAction extends EciAction {

    private static final Logger logger = Logger.getLogger(NotesAction.class);
    
    /**
     * Used only for its date format when the header line is stamped.
     */
    private EciWindowControllerForms formsController;

    public NotesAction(EciWindowControllerForms formsController) {
        super(StatsProperties.get("tools.notes.text", "Notes..."), EciFactory.getWindow());

        this.formsController = formsController;
        
        addDescriptionAndIcon(KeyEvent.VK_N, null, "tools.notes.description",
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
        
		    logger.debug("eciAction() called");
		
		    EciFactory.getModel().saveTempFile();
		
		    StringBuffer content = new StringBuffer(EciFactory.getModel().getReturnLevelNote());
		    // The newline goes in only when the note is not empty, so the header starts the first
		    // line of a new note.
		    if(content.length() > 0) content.append("\n");
		    
		    content.append("At ").append(formsController.getDateFormat().format(new Date())).append(" ");
		    // Without a user.name system property, the header names a placeholder instead of the
		    // user.
		    content.append(System.getProperty("user.name", "<your name here>"))
		            .append(" said:\n");
		    
		    String title = StatsProperties.get("tools.notes.title", "Return level note");
		
		    NotesDialog d = new NotesDialog(EciFactory.getWindow(), title, content.toString());
		    
		    // Sizes come from the notes.width and notes.height properties, falling back to 400 by
		    // 200.
		    d.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty("notes.width", "400")),
		                    Integer.parseInt(StatsProperties.get("notes.height", "200")));
	
			String newContent = d.getText().trim();
			// An unchanged dialog leaves the model untouched. Any edit stores the full trimmed
			// text, including the generated header.
			if(!newContent.equals(content.toString().trim())) {
				EciFactory.getModel().setReturnLevelNote(newContent);
			}
		
	    } catch (OutOfMemoryError ome) {
	        ClientUtil.outOfMemHalt(ome);
	    }
    }
}
