package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 
 * Code Panel to confirm the default password notice
 * 
 * 
 */
public class CustomerCodePanlePasswordAgreement extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private Checkbox ckAgree;

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		if (ckAgree != null) {
			return true;
		}
		int columnSize = 55;

		TextArea instructions = new TextArea(
				"As part of this upgrade, a default password of changeMe has been set.  If you wish to change the default password, please follow the instructions supplied in the D2A Help Guide.",
				5, columnSize, TextArea.SCROLLBARS_NONE);
		instructions.setEditable(false);
		instructions.setBackground(Color.white);

		ckAgree = new Checkbox("I understand a default password has been set",
				false);

		// Next is only enabled while the checkbox is ticked
		ckAgree.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// 1 is ItemEvent.SELECTED. Any other change disables Next.
				if (e.getStateChange() == 1) {
					setNextButtonEnabled(true);
				} else {
					setNextButtonEnabled(false);
				}
			}
		});

		add(instructions);
		add(ckAgree, BorderLayout.SOUTH);

		return true;
	}

	public void panelIsDisplayed() {
		// Next starts disabled every time the panel is shown. A box still ticked from an earlier
		// visit must be unticked and ticked again, because no item event fires otherwise.
		setNextButtonEnabled(false);
	}

	// Called when the user tries to go to the next panel
	public boolean okToContinue() {

		// Returns true unconditionally; the disabled Next button is the only gate.
		return true;
	}

	// Method to get the title of the panel
	// Overrides the superclass
	public String getTitle() {
		return "D2A Password Agreement";
	}
}
