package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.apache.log4j.Logger;

/**
 * An {@link ItemListener} that responds to the check box that
 * determines if a data entry operation is for a budget or an actual.
 * 
 */
public class BudgetItemListener implements ItemListener {
	/** logger */
	private final static Logger logger = Logger
			.getLogger(ReturnTreeSelectionListener.class);

	private EciWindowController eciWindowController;

	/**
	 * Accepts a reference to this application's EciWindowController.
	 * 
	 * @param eciWindowController
	 *            see {@link EciWindowController}.
	 */
	public BudgetItemListener(final EciWindowController eciWindowController) {
		this.eciWindowController = eciWindowController;
	}

	@Override
	public void itemStateChanged(final ItemEvent ev) {
		final boolean isBudget = (ev.getStateChange() == ItemEvent.SELECTED) ? true
				: false;
		try {
			// set current value in model for all forms
			EciFactory.getModel().setBudget(isBudget);
		} catch (final Exception e) {
			logger.error("Can't set all forms to "
					+ (isBudget ? "budget" : "actual") + ".", e);
		}
	}
}
