/*
 * Collects validation results form by form and presents them as one tab per form, with sticky
 * error and warning flags that drive the header text and the submit decision. Each call to add()
 * builds the form's tab, records each editor against its form for CSV export, and appends a
 * plain-text block used for copying. Errors are shown as messages only; warnings also get a
 * confirm checkbox and a note, tied to the editor through ValidationConfirmation. save() copies
 * the checkbox and note values back into the editors, and it runs when OK is pressed and before a
 * CSV export. Row indexes are zero-based in the editors and shown one-based.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.action.ValidationDialogClipboardCopyAction;
import au.gov.jalritia.stats.eci.client.action.ValidationDialogExportAction;
import au.gov.jalritia.stats.eci.client.action.ValidationDialogFilePrintAction;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.ValidationEditor;
import au.gov.jalritia.stats.util.FormUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class ValidationDialog extends StatsDialog
{

	/**
	 * Created in createMainPanel; add() rewrites its text each time a form is added, so add() must
	 * only run after build().
	 */
	private JTextArea headerText;

	/**
	 * Applied to both scroll bars of every tab's scroll pane.
	 */
	private final int scrollUnitIncrement;

	private JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Plain-text copy of all messages, filled by addValidationMessageTextForForm and read through
	 * getValidationMessagesText.
	 */
	private StringBuffer validationMessagesText = new StringBuffer();

	/**
	 * Only ever turns from false to true, through setOrErrors, so one form with an error keeps the
	 * dialog in the error state.
	 */
	private boolean hasErrors = false;

	private boolean hasWarnings = false;

	/**
	 * Maps each editor to the form it came from for CSV export; being a HashMap, export rows come
	 * out in no set order, and an editor added twice keeps only its last form.
	 */
	private Map<ValidationEditor, Form> validationMessages = new HashMap<ValidationEditor, Form>();

	/**
	 * Holds one entry for each warning editor, each in the order its panel was created; error
	 * editors are never added.
	 */
	private List<ValidationConfirmation> validationConfirmations = new ArrayList<ValidationConfirmation>();

	// the max errors to display in the ui.
	// more than this value will display "x and y more".
	private static final int MAX_ERRORS_DISPLAYED = 5;

	/**
	 * Fragments that build texts such as "msg (on rows 3, 5 and 8)" or "msg (on rows 1, 2, 3, 4, 5
	 * and 2 more...)".
	 */
	private static final String MULTIPLE_ROW_ERRORS_PREFIX = " (on rows ";
	private static final String SINGLE_ROW_ERROR_PREFIX = " (on row ";
	private static final String MAX_ERROR_DISPLAYED_PREFIX = " and ";
	private static final String MAX_ERROR_DISPLAYED_SUFFIX = " more...)";
	private static final String ROW_ERROR_LAST_SEPARATOR = " and";
	private static final String ROW_ERROR_SEPARATOR = ", ";
	private static final String ROW_ERROR_SUFFIX = ")";

	private static final String HEADER_CONFIRMATION_NOTE = "Confirmation Note";
	private static final String HEADER_CONFIRMED = "Confirmed";
	private static final String HEADER_CONSOLIDATION_NAME = "Consolidation Name";
	private static final String HEADER_ERROR_TEXT = "Error Text";
	private static final String HEADER_FORM_CODE = "Form Code";
	private static final String HEADER_SEVERITY = "Severity";

	/**
	 * Each CSV field is wrapped in double quotes, with inner quotes doubled, followed by a comma,
	 * and each row ends with CRLF.
	 */
	private static final String CSV_COLUMN_SEPARATOR = ",";
	private static final String CSV_DATA_SEPARATOR = "\"";
	private static final String CSV_ROW_SEPARATOR = "\r\n";

	private static final String CONFIRMED_NO = "No";
	private static final String CONFIRMED_YES = "Yes";

	/**
	 * Pairs a warning editor with the checkbox and note widgets that edit it; the getters read the
	 * widgets, and the setters write the editor.
	 */
	private class ValidationConfirmation
	{

		private ValidationEditor editor;
		private JCheckBox checkbox;
		private JTextArea note;

		ValidationConfirmation( ValidationEditor editor, JCheckBox checkbox, JTextArea note )
		{
			this.editor = editor;
			this.checkbox = checkbox;
			this.note = note;

		}

		public void setConfirmed( boolean isConfirmed )
		{
			this.editor.setIsConfirmed( isConfirmed );
		}

		public boolean isConfirmed()
		{
			// getSelectedObjects returns null when the checkbox is not ticked, so null means not
			// confirmed.
			return this.checkbox.getSelectedObjects() == null ? false : true;
		}

		public void setNote( String noteText )
		{
			this.editor.setNote( noteText );
		}

		public String getNote()
		{
			return this.note.getText();
		}

	}

	public ValidationDialog( Frame parent, boolean modal, ActionListener closedActionListener, int scrollUnitIncrement )
			throws Exception
	{
		super( parent, modal, closedActionListener );
		this.scrollUnitIncrement = scrollUnitIncrement;

		build();
	}

	protected JPanel createMainPanel() throws Exception
	{
		setTitle( getProperty( "validation.title", "Validations" ) );

		// The flags are still false at this point, so the header first shows the no-errors text
		// until add() updates it.
		this.headerText = new ValidationTextArea( getHeaderText(), false );
		// Hooks save() onto the OK button here, during panel creation, so that confirmations are
		// pushed to the editors whenever OK is pressed.
		addListeners();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel mainPanel = new JPanel( layout );

		// Dialog title
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints( headerText, constraints );
		mainPanel.add( headerText );

		// tabbed pane
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		layout.setConstraints( tabbedPane, constraints );
		mainPanel.add( tabbedPane );

		return mainPanel;
	}

	private void addListeners()
	{

		// add a listener to the ok button to save any text note
		// associated with warnings before the dialog closes
		getOKButton().addActionListener( new ActionListener()
		{

			public void actionPerformed( ActionEvent ev )
			{
				save();
			}
		} );
	}

	private void setOrErrors( boolean hasError )
	{

		// Logical OR keeps a flag set once any form has set it; a later clean form cannot clear
		// it.
		this.hasErrors = this.hasErrors || hasError;
	}

	private void setOrWarnings( boolean hasWarning )
	{

		this.hasWarnings = this.hasWarnings || hasWarning;
	}

	private String getHeaderText()
	{
		String property;

		// Picks one of four header properties from the two flags; a missing property yields an
		// empty header.
		if( !this.hasErrors && !this.hasWarnings )
		{
			property = "validation.header.noErrorsOrWarnings";
		}
		else if( this.hasErrors && this.hasWarnings )
		{
			property = "validation.header.errorAndWarning";
		}
		else if( this.hasErrors )
		{
			property = "validation.header.error";
		}
		else
		{
			property = "validation.header.warning";
		}

		return getProperty( property, "" );
	}

	public void add( Form form, List<ValidationEditor> validationEditors )
	{
		// An empty list adds no tab, changes no flag and appends no text.
		if( validationEditors.isEmpty() )
		{
			return;
		}

		String formDescription = FormUtil.getFormDescription( form );
		// The tab title is the form code; the panel heading inside the tab shows the longer
		// description.
		this.tabbedPane.add( form.getCode(), createTab( formDescription, validationEditors ) );

		setValidationFailuresForForm( form, validationEditors );

		// The header is refreshed after the flags are updated, so it reflects every form added so
		// far.
		this.headerText.setText( getHeaderText() );

		addValidationMessageTextForForm( formDescription, validationEditors );
	}

	private void setValidationFailuresForForm( Form form, List<ValidationEditor> validationEditors )
	{
		boolean hasErrors = false;
		boolean hasWarnings = false;

		for( ValidationEditor editor : validationEditors )
		{
			// Each editor counts as either an error or a warning, so a mixed list sets both flags.
			hasErrors |= editor.getIsError();
			hasWarnings |= !editor.getIsError();
			this.validationMessages.put( editor, form );
		}

		setOrErrors( hasErrors );
		setOrWarnings( hasWarnings );

	}

	private JPanel createTab( String formDescription, List<ValidationEditor> validationEditors )
	{

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel formValidationErrorsPanel = new JPanel( layout );

		// Each editor panel takes a full row (REMAINDER) and stretches only horizontally, so the
		// panels stack top to bottom.
		for( ValidationEditor editor : validationEditors )
		{
			JPanel validationEditorPanel = createValidationEditorPanel( editor );
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.weighty = 0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints( validationEditorPanel, constraints );
			formValidationErrorsPanel.add( validationEditorPanel );
		}

		JScrollPane scrollPane = new JScrollPane( formValidationErrorsPanel );
		scrollPane.setBorder( BorderFactory.createEtchedBorder() );
		scrollPane.getVerticalScrollBar().setUnitIncrement( this.scrollUnitIncrement );
		scrollPane.getHorizontalScrollBar().setUnitIncrement( this.scrollUnitIncrement );

		layout = new GridBagLayout();
		JPanel tabMainPanel = new JPanel( layout );

		// TODO is it ok to always use a label?
		ValidationTextLabel formDescriptionLabel = new ValidationTextLabel( formDescription );

		// form description
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints( formDescriptionLabel, constraints );
		tabMainPanel.add( formDescriptionLabel );

		// viewport
		constraints.fill = GridBagConstraints.BOTH;
		// Only the scroll pane gets vertical weight, so it takes all the extra height under the
		// description.
		constraints.weighty = 1;
		layout.setConstraints( scrollPane, constraints );
		tabMainPanel.add( scrollPane );

		return tabMainPanel;
	}

	private JPanel createValidationEditorPanel( ValidationEditor editor )
	{
		String errorText = getProperty( "validation.type.error.text", "Error" );
		String warningText = getProperty( "validation.type.warning.text", "Warning" );

		String errorType = editor.getIsError() ? errorText : warningText;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel validationErrorPanel = new JPanel( layout );
		validationErrorPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
				errorType ) );

		// Shows at most MAX_ERRORS_DISPLAYED rows on screen; the CSV export and the copied text
		// use the full row list.
		JTextArea message = new ValidationTextArea( getDisplayMessage( editor, MAX_ERRORS_DISPLAYED ), false );

		if( editor.getIsError() )
		{
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;
			constraints.weighty = 0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints( message, constraints );
			validationErrorPanel.add( message );
		}
		else
		{
			// A 4-row, 20-column editable note, prefilled with the editor's existing note; the
			// checkbox starts from the editor's confirmed state.
			JTextArea note = new ValidationTextArea( editor.getNote(), 4, 20, true );
			final JCheckBox checkbox = new JCheckBox( getProperty( "validation.confirm.label", "Confirm" ),
					editor.getIsConfirmed() );

			// select the checkbox if a note is entered, and unselect if no note
			// has been entered or deleted
			note.getDocument().addDocumentListener( new DocumentListener()
			{
				public void changedUpdate( DocumentEvent e )
				{
					selectCheckboxForConfirmationNote();
				}

				public void insertUpdate( DocumentEvent e )
				{
					selectCheckboxForConfirmationNote();
				}

				public void removeUpdate( DocumentEvent e )
				{
					selectCheckboxForConfirmationNote();
				}

				// unselect the checkbox if a note is empty.
				// eg. previous note may have been deleted.
				private void selectCheckboxForConfirmationNote()
				{
					checkbox.setSelected( StringUtils.isNotBlank( note.getText() ) );
				}

			} );

			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.weighty = 0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints( message, constraints );
			validationErrorPanel.add( message );

			constraints.fill = GridBagConstraints.NONE;
			constraints.weighty = 0;
			constraints.weightx = 0;
			// RELATIVE places the checkbox just before the last cell of the row, so the note that
			// follows shares its row and fills the rest.
			constraints.gridwidth = GridBagConstraints.RELATIVE;
			layout.setConstraints( checkbox, constraints );
			validationErrorPanel.add( checkbox );

			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;
			constraints.weighty = 0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints( note, constraints );
			validationErrorPanel.add( note );

			// Registering the widgets here lets save() and hasNoUnconfirmedWarnings read them
			// later.
			this.validationConfirmations.add( new ValidationConfirmation( editor, checkbox, note ) );
		}

		return validationErrorPanel;
	}

	public void save()
	{

		// Copies the current widget state into every warning editor; until this runs, the editors
		// keep the values they had when their panels were built.
		for( ValidationConfirmation confirmation : this.validationConfirmations )
		{
			// link the validation to this valid confirmation object
			confirmation.setConfirmed( confirmation.isConfirmed() );
			// link the validation text notes to the valid confirmation object -
			// to be saved by the parent
			confirmation.setNote( confirmation.getNote() );
		}
	}

	// returns the full display message with errors.
	// see getDisplayMessage( editor, maxCount)
	// to show a message with a max number of validations
	public String getDisplayMessage( ValidationEditor editor )
	{
		// A non-empty combo context map switches to the per-context format with no row limit (-1).
		Map<String, Set<Integer>> comboContextMap = editor.getComboContextMap();

		if( comboContextMap != null && !comboContextMap.isEmpty() )
		{
			return getErrorMessagesForComboTable( editor, -1 );
		}

		// Copied into a list for indexed access; the rows are shown in the iteration order of the
		// editor's collection.
		List<Integer> errorRows = new ArrayList<Integer>( editor.getErrorRows() );

		int totalErrors = errorRows.size();
		String message = editor.getMessage();

		if( errorRows.isEmpty() )
		{
			return message;
		}

		if( totalErrors == 1 )
		{
			// Single row, for example index 4 gives "msg (on row 5)".
			message += SINGLE_ROW_ERROR_PREFIX + ( errorRows.get( 0 ) + 1 ) + ROW_ERROR_SUFFIX;
		}
		else
		{
			message += MULTIPLE_ROW_ERRORS_PREFIX;
			for( int i = 0; i < totalErrors; i++ )
			{
				Integer errorRow = errorRows.get( i ) + 1;
				message += errorRow;
				message += ROW_ERROR_SEPARATOR;
			}
			// Drops the trailing ", " that the loop leaves after the last row.
			message = message.substring( 0, message.length() - 2 );
			message += ROW_ERROR_SUFFIX;

			// replace the last ", " separator with " and " so that
			// we end up with "on rows x, y and z"
			StringBuilder builder = new StringBuilder( message );
			// Example: rows 2, 4 and 7 give "msg (on rows 3, 5, 8)"; the comma of the last ", " is
			// deleted, then " and" is inserted at the same index, giving "msg (on rows 3, 5 and
			// 8)". Both index lookups use the unmodified string, so they point to the same place.
			builder.deleteCharAt( message.lastIndexOf( ROW_ERROR_SEPARATOR ) );
			builder.insert( message.lastIndexOf( ROW_ERROR_SEPARATOR ), ROW_ERROR_LAST_SEPARATOR );
			message = builder.toString();
		}

		return message;
	}

	// returns a subset of the error messages using maxCount as a limit for the
	// number of
	// errors displayed.
	public String getDisplayMessage( ValidationEditor editor, int maxErrors )
	{
		Map<String, Set<Integer>> comboContextMap = editor.getComboContextMap();

		if( comboContextMap != null && !comboContextMap.isEmpty() )
		{
			return getErrorMessagesForComboTable( editor, maxErrors );
		}

		List<Integer> errorRows = new ArrayList<Integer>( editor.getErrorRows() );
		int totalErrors = errorRows.size();

		// Up to maxErrors rows, the full formatting applies, including the " and " before the last
		// row.
		if( totalErrors <= maxErrors )
		{
			return getDisplayMessage( editor );
		}

		String message = editor.getMessage();

		message += MULTIPLE_ROW_ERRORS_PREFIX;

		// Example: with maxErrors 5 and 7 rows, indexes 0 to 6 give "msg (on rows 1, 2, 3, 4, 5
		// and 2 more...)".
		for( int i = 0; i < maxErrors; i++ )
		{
			Integer errorRow = errorRows.get( i ) + 1;
			message += errorRow;
			message += ROW_ERROR_SEPARATOR;
		}

		message = message.substring( 0, message.length() - 2 );
		message += MAX_ERROR_DISPLAYED_PREFIX + ( totalErrors - maxErrors ) + MAX_ERROR_DISPLAYED_SUFFIX;

		return message;
	}

	// can return the full message error messages for combo table business rule
	// or
	// the message with exactly maxCount number of errors - this is to truncate
	// errors
	// when they become excessive
	private String getErrorMessagesForComboTable( ValidationEditor editor, int maxRows )
	{
		String message = editor.getMessage() + "\n";
		Map<String, Set<Integer>> comboContextMap = editor.getComboContextMap();
		String contextDesc = null;

		for( Map.Entry<String, Set<Integer>> e : comboContextMap.entrySet() )
		{
			// Each key must contain "="; the text between the first and any second "=" labels the
			// context, and a key without "=" throws ArrayIndexOutOfBoundsException.
			contextDesc = e.getKey().split( "=" )[1];
			message += contextDesc + " on rows ";
			Set<Integer> set = e.getValue();
			// One line is appended for each context, and each line ends with a newline from
			// formatErrorRowsMessage.
			message = formatErrorRowsMessage( message, maxRows, set );
		}

		return message;
	}

	// set max rows=-1 to display the full list if required
	private String formatErrorRowsMessage( String message, int maxRows, Set<Integer> set )
	{

		// c counts the rows written so far; t holds the one-based row number being written.
		int c = 0;
		int t = 0;

		for( Integer i : set )
		{
			if( maxRows != -1 )
			{
				// Once maxRows rows are written, the rest is summarised. For example, maxRows 5
				// with 7 rows gives "1, 2, 3, 4, 5 and 2 more...".
				if( c > maxRows - 1 )
				{
					message += " and ";
					int remaining = ( set.size() - c );
					message += remaining + " more...";
					break;
				}
			}

			// The last row of a set with several rows is joined with " and ", and earlier rows
			// with ", ", so {2, 4, 7} gives "3, 5 and 8".
			if( c == set.size() - 1 && set.size() > 1)
			{
				message += " and ";
			}
			else if( c > 0 )
			{
				message += ", ";
			}

			t = i + 1; // add 1 - row display from 1
			message += String.valueOf( t );

			c++;
		}

		message += "\n";

		return message;
	}

	public String getValidationErrorsForCSVExport() throws FormException
	{
		// save() runs first, so the Confirmed and Note columns reflect what is on screen now
		// rather than what was last saved.
		save();
		List<String> columnHeaders = new ArrayList<String>();
		Collections.addAll( columnHeaders,
				new String[] { HEADER_FORM_CODE, HEADER_CONSOLIDATION_NAME, HEADER_ERROR_TEXT, HEADER_SEVERITY,
						HEADER_CONFIRMED, HEADER_CONFIRMATION_NOTE } );
		String csv = getRowForCSVExport( columnHeaders.toArray( new String[0] ) );

		Iterator<ValidationEditor> iter = validationMessages.keySet().iterator();
		ValidationEditor editor;

		while( iter.hasNext() )
		{
			editor = iter.next();
			Form form = validationMessages.get( editor );
			String formCode = form.getCode();
			String consolidationName = form.getReportingConsolidation();
			// Uses the untruncated message, so all rows are exported.
			String message = getDisplayMessage( editor );
			boolean isError = editor.getIsError();
			String severity = isError ? "MANDATORY" : "CONFIRMATION";
			// Errors leave the Confirmed and Note columns empty; only warnings report Yes/No and
			// the note.
			String confirmed = ( isError ? "" : ( editor.getIsConfirmed() ? ValidationDialog.CONFIRMED_YES
					: ValidationDialog.CONFIRMED_NO ) );
			String confirmation = isError ? "" : editor.getNote();
			csv +=
					getRowForCSVExport( formCode, consolidationName, message, severity, confirmed,
							confirmation );
		}

		return csv;
	}

	private String getRowForCSVExport( String... rowData )
	{
		String row = "";

		for( String data : rowData )
		{
			// Example: the field He said "hi" becomes "He said ""hi""", with a comma after it; the
			// last field also gets a trailing comma before the CRLF.
			row +=
					ValidationDialog.CSV_DATA_SEPARATOR
							+ StringUtils.replace( data, ValidationDialog.CSV_DATA_SEPARATOR,
									ValidationDialog.CSV_DATA_SEPARATOR + ValidationDialog.CSV_DATA_SEPARATOR )
							+ ValidationDialog.CSV_DATA_SEPARATOR
							+ ValidationDialog.CSV_COLUMN_SEPARATOR;
		}

		row += ValidationDialog.CSV_ROW_SEPARATOR;

		return row;
	}

	private void addValidationMessageTextForForm( String formDescription, List<ValidationEditor> validationEditors )
	{
		String errorText = getProperty( "validation.type.error.text", "Error" );
		String warningText = getProperty( "validation.type.warning.text", "Warning" );

		// The layout is the description, a blank line, then for each editor its type, message and
		// note on separate lines with a blank line after each; an empty note adds no text, but its
		// line break is still written.
		appendToValidationMessagesText( formDescription );
		appendToValidationMessagesText( "\r\n" );
		appendToValidationMessagesText( "\r\n" );

		for( ValidationEditor editor : validationEditors )
		{
			String errorType = editor.getIsError() ? errorText : warningText;
			String message = convertNewLineForText( getDisplayMessage( editor ) );
			String note = convertNewLineForText( editor.getNote() );
			appendToValidationMessagesText( errorType );
			appendToValidationMessagesText( "\r\n" );
			appendToValidationMessagesText( message );
			appendToValidationMessagesText( "\r\n" );
			appendToValidationMessagesText( note );
			appendToValidationMessagesText( "\r\n" );
			appendToValidationMessagesText( "\r\n" );
		}

		appendToValidationMessagesText( "\r\n" );
	}

	// ensures that any \n new lines are encoded as \r\n for appending to the
	// text field
	private String convertNewLineForText( String text )
	{
		final String NEW_LINE = "\n";
		// CRLF is first collapsed to LF and then every LF is expanded, so text that already uses
		// CRLF does not become CR CR LF; null passes through as null.
		String converted = StringUtils.replace( text, "\r\n", NEW_LINE );
		converted = StringUtils.replace( converted, NEW_LINE, "\r\n" );
		return converted;
	}

	public String getValidationMessagesText()
	{

		return this.validationMessagesText.toString();
	}

	public void appendToValidationMessagesText( String text )
	{
		// Null and empty text are skipped, so callers can pass a missing note without checking.
		if( StringUtils.isEmpty( text ) )
		{
			return;
		}

		this.validationMessagesText.append( text );
	}

	public boolean isSubmitAllowed()
	{
		// Submission needs no errors at all, and every warning checkbox must be ticked; the
		// checkboxes are read directly, so no save() is needed first.
		return !this.hasErrors && ( !this.hasWarnings || hasNoUnconfirmedWarnings() );
	}

	public boolean hasNoErrorsOrWarnings()
	{
		return !this.hasErrors && !this.hasWarnings;
	}

	protected boolean hasNoUnconfirmedWarnings()
	{

		// Reads the live checkboxes, not the editors; with no warnings registered it returns true.
		for( ValidationConfirmation confirmation : this.validationConfirmations )
		{
			if( !confirmation.isConfirmed() )
			{
				return false;
			}
		}

		return true;
	}

	// add new Actions for print, copy and export
	public Action getFilePrintAction()
	{
		// Each call creates a new action; the print action also gets the tab pane so it can reach
		// the per-form content.
		return new ValidationDialogFilePrintAction( this, tabbedPane );
	}

	public Action getClipbordCopyAction()
	{
		return new ValidationDialogClipboardCopyAction( this );
	}

	public Action getExportAction()
	{
		return new ValidationDialogExportAction( this );
	}
	
	public String getProperty( String key, String value )
	{
		// Returns the given default when the key is missing from the shared properties.
		return StatsProperties.getInstance().getProperty( key, value );
	}

	@Override
	public void addExtraButtons( JPanel buttonPanel )
	{
		// Adds print, copy and export buttons next to the standard buttons, each wired to a new
		// action instance.
		buttonPanel.add( new JButton( getFilePrintAction() ) );
		buttonPanel.add( new JButton( getClipbordCopyAction() ) );
		buttonPanel.add( new JButton( getExportAction() ) );
	}
	
	// blocks until the dialog is no longer visible
	public void waitUntilComplete()
	{
		// Polls visibility once a second; an interrupt ends the wait at once, even if the dialog
		// is still visible.
		while (isVisible()) {
			try
			{
				Thread.currentThread().sleep(1000);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

}
