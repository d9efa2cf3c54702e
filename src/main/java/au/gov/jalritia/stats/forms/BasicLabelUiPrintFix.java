/*
 * Paints a label's text through a TextLayout, using the label's foreground colour and the
 * graphics' current font, when the UI was created with printing set and the label's text is not
 * blank; otherwise it falls back to the standard BasicLabelUI painting. It also offers a static
 * helper that orders a component array with ComponentComparator.
 */
package au.gov.jalritia.stats.forms;

import au.gov.jalritia.stats.forms.model.ComponentComparator;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that, when printing, draws the label text through a {@link TextLayout}
 * instead of the default text painting.
 */

public class BasicLabelUiPrintFix extends BasicLabelUI {
	/**
	 * Fixed per UI instance, so printing and on-screen labels need separate instances.
	 */
	private final boolean printing;
	
	public static BasicLabelUiPrintFix getNew(boolean printing) {
		return new BasicLabelUiPrintFix(printing);
	}
	
	public BasicLabelUiPrintFix(boolean printing) {
		this.printing = printing;
	}
	
	public static Component[] sortComponent(Component[] comps) {
		List<Component> newList = new ArrayList<Component>(
				Arrays.asList(comps));
		Collections.sort(newList, new ComponentComparator());
		// The list has exactly as many elements as comps, so toArray fills and returns the
		// caller's own array, which ends up reordered in place.
		return newList.toArray(comps);
	}
	
	@Override
	protected void paintEnabledText(JLabel l, Graphics g, String s, int x, int y) {
		// Null, empty or whitespace-only label text takes the default path.
		if ((l.getText() != null) && (l.getText().trim().length() != 0) && printing) {
			fixByContextLayout(l, g, x, y);
		} else {
			 super.paintEnabledText(l, g, s, x, y);
		}

	}

	private void fixByContextLayout(JLabel l, Graphics g,
			int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		// The colour must be set before drawing, since TextLayout.draw paints with the graphics'
		// current colour.
		g.setColor(l.getForeground());
		TextLayout layout = new TextLayout(l.getText(), g2d.getFont(),
				g2d.getFontRenderContext());
		layout.draw(g2d, x, y);
	}
}
