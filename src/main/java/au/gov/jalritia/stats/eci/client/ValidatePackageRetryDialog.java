/*
 * Shows a read-only message in a dialog whose two buttons, Retry and Cancel, report the user's
 * choice to a ProgressListener. Retry resets progress to 0 and sets the description "Retry ...".
 * Cancel sets progress to 100 and the description "Cancelled.". createMainPanel puts the message
 * into a wrapping text area. createButtonPanel relabels the OK button from properties and makes
 * this dialog the OK button's only listener.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class ValidatePackageRetryDialog extends StatsDialog implements ActionListener
{

	/**
	 * Fixed serial version for the serializable Swing dialog.
	 */
	private static final long serialVersionUID = 201235148462057333L;

	private static final Logger log = Logger.getLogger( ValidatePackageRetryDialog.class );

	/**
	 * Receives the progress and description updates that stand for the user's button choice.
	 */
	private ProgressListener progressListener;
	private StatsProperties properties = null;

	private String message;

	/**
	 * Shared across all instances only to supply look-and-feel label colours for read-only text
	 * areas.
	 */
	private static JLabel ourLabel = new JLabel();

	// ---------------------------------------------
	// Public Methods
	// ---------------------------------------------

	public ValidatePackageRetryDialog( Frame parent, ProgressListener progressListener, String message )
			throws Exception
	{
		super( parent );
		// message and properties are assigned before build(), because createMainPanel and
		// createButtonPanel read them.
		this.progressListener = progressListener;
		properties = StatsProperties.getInstance();
		this.message = message;
		build();
	}

	// ---------------------------------------------
	// ActionListener Methods
	// ---------------------------------------------

	public void actionPerformed( ActionEvent ev )
	{
		// Buttons are told apart by identity, because this dialog listens to both the OK and the
		// Cancel button.
		if( ev.getSource() == getOKButton() )
		{
			progressListener.setPercentComplete( 0 );
			try
			{
				progressListener.setDescription( "Retry ..." );
			}
			catch( CancelledException e )
			{
				log.warn( "canceled exception raised when already error" );
			}
		}
		else if( ev.getSource() == getCancelButton() )
		{
			// Cancel marks the task as fully complete rather than resetting it.
			progressListener.setPercentComplete( 100 );
			try
			{
				progressListener.setDescription( "Cancelled." );
			}
			catch( CancelledException e )
			{
			}
		}

	}

	// ---------------------------------------------
	// Protected Methods
	// ---------------------------------------------

	/**
	 * @see au.gov.jalritia.stats.StatsDialog#createMainPanel()
	 */
	protected java.awt.Component createMainPanel() throws Exception
	{
		// The title and its default come from the static StatsProperties lookup, while the button
		// texts use the instance held in properties.
		setTitle( StatsProperties.get( "retry.title", "Retry" ) );
		JTextArea heading = new JTextArea();
		heading.setFont( new Font( Font.DIALOG, Font.PLAIN, 12 ) );
		heading.setText( message );
		configureTextArea( heading, false );

		GridBagLayout gridBL = new GridBagLayout();
		GridBagConstraints gridBC = new GridBagConstraints();

		JPanel panel = new JPanel( gridBL );
		// headline
		configGridBagConstraints( gridBC, GridBagConstraints.HORIZONTAL, 1.0, 1.0, 1 );
		gridBL.setConstraints( heading, gridBC );
		panel.add( heading );

		return panel;
	}

	protected java.awt.Component createButtonPanel() throws Exception
	{
		// The OK button becomes the Retry button; the label and tooltip each fall back to "Retry"
		// when their property is missing.
		getOKButton().setText( properties.getProperty( "retry.label", "Retry" ) );
		getOKButton().setToolTipText( properties.getProperty( "retry.description", "Retry" ) );
		ActionListener[] actionListeners = getOKButton().getActionListeners();
		// Every listener already on the OK button is removed, so only this dialog's
		// actionPerformed handles the Retry click; the Cancel button keeps its existing listeners
		// and gains this one.
		for( ActionListener actionListener : actionListeners )
		{
			getOKButton().removeActionListener( actionListener );
		}
		getOKButton().addActionListener( this );
		getCancelButton().addActionListener( this );
		return super.createButtonPanel();
	}
	
	
	/**
	 * Read-only areas take a plain JLabel's background and foreground, so the text blends into the
	 * dialog like a label.
	 */
	private static void configureTextArea(JTextArea ta, boolean editable)
	{
		ta.setEditable(editable);
		ta.setMargin(new Insets(10, 10, 10, 10));
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		if (!editable)
		{
			ta.setBackground(ourLabel.getBackground());
			ta.setForeground(ourLabel.getForeground());
		}
	}
	
	
	/**
	 * Mutates the given constraints in place and returns the same object, so one instance can be
	 * reused for several components.
	 */
	private GridBagConstraints configGridBagConstraints( GridBagConstraints gridBC, int resize, double x, double y,
			int width )
	{
		gridBC.fill = resize;
		gridBC.weightx = x;
		gridBC.weighty = y;
		gridBC.gridwidth = width;
		return gridBC;
	}

}
