/*
 * A wrapping text area, wrapping at word breaks, that takes a plain label's colours when
 * read-only, so message text blends with the dialog.
 */
package au.gov.jalritia.stats.eci.client;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ValidationTextArea extends JTextArea {

	/**
	 * Shared only to supply the look-and-feel label colours.
	 */
	private static JLabel label = new JLabel();

	public ValidationTextArea( String text, int rows, int columns,
			boolean editable ) {
		super( text, rows, columns );
		setStyle( editable );
	}

	public ValidationTextArea( String text, boolean editable ) {
		super( text );
		setStyle( editable );
	}

	private void setStyle( boolean editable ) {
		setEditable( editable );
		setLineWrap( true );
		setWrapStyleWord( true );
		if ( !editable ) {
			setBackground( label.getBackground() );
			setForeground( label.getForeground() );
		}
	}
}
