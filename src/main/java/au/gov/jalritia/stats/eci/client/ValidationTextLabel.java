/*
 * A read-only text area styled with a JLabel's font and colours, so a heading can wrap across
 * lines while still looking like a label.
 */
package au.gov.jalritia.stats.eci.client;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ValidationTextLabel extends JTextArea {

	private static JLabel label = new JLabel();

	public ValidationTextLabel( String text ) {
		super( text );
		setStyle( false );
	}

	private void setStyle( boolean editable ) {
		// The area is always read-only, whatever the editable argument is.
		setEditable( false );
		setFont( label.getFont() );
		setLineWrap( true );
		setWrapStyleWord( true );
		if ( !editable ) {
			setBackground( label.getBackground() );
			setForeground( label.getForeground() );
		}
	}
}
