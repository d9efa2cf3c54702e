package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.DateISO8601;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.ValidationEditor;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Maintains a validation rule and writes it to <code>validation</code>
 * within <code>stats</code> when saving.
 */

public class ValidationItem extends BaseItem {
	/**
	 * Logs which rules are loaded with a FALSE result.
	 */
	private static final Logger logger = Logger.getLogger(ValidationItem.class);

	private final String rule;

	private String error;

	private String mandatory;

	private String status = "";

	private int tableContextSeq; //to identify which table the item is in

	private int sequenceNumber; //to identify which row in the table the item is in

	private String result = "";

	private FormItem formItem;

	private boolean evaluateOnlyAtAPRA;

	private String validationRuleId = "";

	private String ruleName = "";

	private boolean hasError = false;

	private ValidationEditor validationEditor = null;

	private List<ValidationExemption> exemptions = null;

	//Map < tableContextId, Map < rowNo, Vector < status, result > > >
	private Map<Integer, Map<Integer, Vector<String>>> validationResults = new HashMap<Integer, Map<Integer, Vector<String>>>();

	/**
	 * Create a validation item.
	 *
	 * @param rule the validation rule.
	 * @param error the error to display.
	 * @param mandatory the error type, e.g. MANDATORY.
	 * @param evaluateOnlyAtAPRA whether the rule is evaluated only at APRA.
	 * @param formItem the form the rule belongs to.
	 */
	public ValidationItem(String rule, String error, String mandatory, boolean evaluateOnlyAtAPRA,
			FormItem formItem) {
		// The rule text is used as the item name here. The longer constructor passes ruleName
		// instead.
		super(rule);

		this.rule = rule;
		this.error = error;
		this.mandatory = mandatory;
		this.formItem = formItem;
		this.evaluateOnlyAtAPRA = evaluateOnlyAtAPRA;
	}

	public ValidationItem(String rule, String error, String mandatory, boolean evaluateOnlyAtAPRA,
			FormItem formItem, String validationRuleId, String ruleName, String confirmation) {
		super(ruleName);

		this.rule = rule;
		this.error = error;
		this.mandatory = mandatory;
		this.formItem = formItem;
		this.evaluateOnlyAtAPRA = evaluateOnlyAtAPRA;
		this.validationRuleId = validationRuleId;
		this.ruleName = ruleName;

		// A confirmation text becomes a child note of this item, so it is saved under the
		// validation element.
		if (StringUtils.isNotEmpty(confirmation)) {
			NoteItem note = new NoteItem(formItem);
			note.setText(confirmation);
			addItem(note);
		}
	}

	/**
	 * Clear it.
	 */
	public void clear() throws FormException {
		// Per-load state is reset here before the base clear runs.
		status = "";
		result = "";
		hasError = false;
		validationResults.clear();
		super.clear();
	}

	/**
	 * @see au.gov.jalritia.stats.forms.model.BaseItem#getGUI()
	 */
	public Component getGUI() {
		return null;
	}

	/**
	 * Get the rule.
	 *
	 * @return the rule.
	 */
	public String getRule() {
		return rule;
	}

	/**
	 * Load the element with sequence number and table context information.
	 */
	public void load(Element element, FieldConflictHandler importConflictHandler, int tableContextSeq,
			int sequenceNumber) throws FormException {
		// Table and row must be set before delegating, because the two-argument load files row
		// results under them.
		this.tableContextSeq = tableContextSeq;
		this.sequenceNumber = sequenceNumber;
		load(element, importConflictHandler);
	}

	/**
	 * Load from element.
	 *
	 * @param element the element.
	 * @param importConflictHandler the import conflict handler.
	 */
	public void load(Element element, FieldConflictHandler importConflictHandler) throws FormException {
		// With an import conflict handler, nothing is read and the current status and result are
		// kept.
		if (importConflictHandler == null) {
			String status = element.getAttribute("status");
			String result = element.getAttribute("result");

			// A nonzero sequence number means a table row, so its status and result are kept per
			// table and row. Zero means one form-level result.
			if (sequenceNumber != 0) {
				addStatusAndResultToValidationResults(status, result, validationResults, tableContextSeq,
						sequenceNumber);

				// One failing row is enough to flag the whole item, which makes the editor
				// available.
				if (result.equals("FALSE")) {
					hasError = true;
				}
			}
			else {
				// At form level a FALSE result always wins. Once one has been loaded, later
				// non-FALSE results do not overwrite it.
				if (result.equals("FALSE")) {
					hasError = true;
					this.status = status;
					this.result = result;
					logger.debug("Set validation rule with error: " + rule);
				}
				else if (!hasError) {
					this.status = status;
					this.result = result;
				}
			}
		}
	}

	void addStatusAndResultToValidationResults(String status, String result,
			Map<Integer, Map<Integer, Vector<String>>> valResults, int tContextSeq, int tRowSeq) {

		// The inner map is created on first use. A later result for the same row replaces the
		// earlier one.
		Map<Integer, Vector<String>> oneTableMap = valResults.get(tContextSeq);
		if (oneTableMap == null) {
			oneTableMap = new HashMap<Integer, Vector<String>>();
			valResults.put(tContextSeq, oneTableMap);
		}

		Vector<String> results = new Vector<String>();
		results.addElement(status);
		results.addElement(result);

		oneTableMap.put(tRowSeq, results);
	}

	/**
	 * Save to the resulting stats element with table context information,
	 * unless the data being saved is exempt from the current validation rule.
	 *
	 * @param parent the parent element (form).
	 */
	public void save(Element parent, int tableContextSeq, int sequenceNumber) throws FormException {
		this.tableContextSeq = tableContextSeq;
		this.sequenceNumber = sequenceNumber;
		save(parent);
	}

	/**
	 * Save.
	 *
	 * @param parent parent element.
	 */
	public void save(Element parent) throws FormException {
		//needs to check if the validationItem is exempted for the current table context and row
		if (!isExempt()) {
			Element element = createChild(parent, "validation", false);

			String localStatus = status;
			String localResult = result;

			// Row results override the fields only when per-row results were loaded. Otherwise the
			// form-level status and result are written.
			if (!validationResults.isEmpty()) {
				Vector<String> validationResult = getValidationResult(validationResults, tableContextSeq,
						sequenceNumber);
				if (validationResult != null) {
					localStatus = validationResult.elementAt(0);
					localResult = validationResult.elementAt(1);
				}

				//if the result is false, the status set by the validation editor is used
				if ("FALSE".equalsIgnoreCase(localResult)) {
					// The single status field holds a confirmation made in the editor, so it
					// applies to every failing row alike.
					localStatus = status;
				}
			}

			element.setAttribute("status", localStatus);
			element.setAttribute("result", localResult);

			element.setAttribute("ruleId", validationRuleId);
			element.setAttribute("ruleName", ruleName);

			// The rule goes out as CDATA, so characters such as < and & in the expression need no
			// escaping.
			createCDATAChild(element, rule);

			super.save(element);
		}
	}

	/**
	 * Returns null when the row has no entry. A missing table is logged as an error and also gives
	 * null.
	 */
	Vector<String> getValidationResult(Map<Integer, Map<Integer, Vector<String>>> valResults,
			int tContextSeq, int tRowSeq) {
		Vector<String> result = null;

		try {
			result = valResults.get(tContextSeq).get(tRowSeq);
		} catch (NullPointerException npe) {
			logger.error("Unable to getValidationResult for tContextSeq=" + tContextSeq + ", tRowSeq="
					+ tRowSeq, npe);
		}

		return result;
	}

	/**
	 * An exemption is a date window plus matching criteria for the form.
	 */
	private class ValidationExemption {
		Date startDate;
		Date endDate;
		String reportingConsolidationID;
		String partyID;
		String sectorCode;
		String returnID;

		ValidationExemption(Date startDate, Date endDate,
				String reportingConsolidationID, String partyID, String sectorCode, String returnID) {

			this.reportingConsolidationID = reportingConsolidationID;
			this.partyID = partyID;
			this.sectorCode = sectorCode;
			this.returnID = returnID;

			/*
			 * Reformat the start and end dates as year-month-day and parse
			 * them again to zero out the time portion.
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			// A date stays null if it was not given or could not be parsed.
			this.startDate = null;
			this.endDate = null;
			try {
				if (startDate != null) {
					// For example, a start date of 14:30 on some day becomes midnight of that day,
					// so the window is compared in whole days.
					String s = sdf.format(startDate);
					this.startDate = DateISO8601.parse(s);
				}
				if (endDate != null) {
					String s = sdf.format(endDate);
					this.endDate = DateISO8601.parse(s);
				}
			} catch (ParseException pe) {
				/* We should have same format as forms here so, should not fail. */
			}
		}
	}

	public void addExemption(Date startDate, Date endDate, String reportingConsolidationID,
			String partyID, String sectorCode) {

		// returnID is left null, so only consolidation, party or sector can match.
		addExemption(startDate, endDate, reportingConsolidationID, partyID, sectorCode, null);

	}

	public void addExemption(Date startDate, Date endDate, String reportingConsolidationID,
			String partyID, String sectorCode, String returnID) {

		if (exemptions == null) {
			exemptions = new ArrayList<ValidationExemption>();
		}
		exemptions.add(new ValidationExemption(startDate, endDate, reportingConsolidationID,
				partyID, sectorCode, returnID));
	}

	/**
	 * True when the rule is evaluated only at APRA, or when any exemption covering the form's
	 * period end matches the form.
	 */
	private boolean isExempt() throws FormException {
		// rules evaluated only at APRA are always treated as exempt here
		if (evaluateOnlyAtAPRA) {
			return true;
		}

		Date formPeriodEnd;
		try {
			// The period must parse. Otherwise saving fails with a FormException.
			formPeriodEnd = DateISO8601.parse(formItem.getPeriod());
		} catch (ParseException e) {
			throw new FormException("Can't get period end date for the form "
					+ formItem.getFormDescription(), e);
		}

		if (exemptions != null) {
			List<String> sectorHierarchy = formItem.getSectorHierarchy();
			Iterator<ValidationExemption> i = exemptions.iterator();
			while (i.hasNext()) {
				// The window is inclusive at both ends, and a null start or end date leaves it open. Of
				// consolidation, party and sector, only the first non-null one is tested. returnID
				// is tested in addition.
				ValidationExemption exemption = i.next();
				// check whether the current form date is within range.
				if ((exemption.startDate == null || !formPeriodEnd.before(exemption.startDate))
						&& (exemption.endDate == null || !formPeriodEnd.after(exemption.endDate))) {
					// for now single criterion must match.
					if (exemption.reportingConsolidationID != null) {
						if (formItem.getReportingConsolidationID().equals(
								exemption.reportingConsolidationID)) {
							return true;
						}
					}
					else if (exemption.partyID != null) {
						if (formItem.getPartyID().equals(exemption.partyID)) {
							return true;
						}
					}
					else if (exemption.sectorCode != null && sectorHierarchy != null
							&& sectorHierarchy.contains(exemption.sectorCode)) {
						return true;
					}

					if (exemption.returnID != null) {
						if (formItem.getReturnID().equals(exemption.returnID)) {
							logger.debug("Validation rule exempted.");
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Has error or not
	 */
	public boolean hasError() {
		return hasError;
	}

	/**
	 * Get the validation editor.
	 */
	public ValidationEditor getValidationEditor() {
		// The editor exists only while an error has been loaded.
		if (!hasError) {
			return null;
		}
		logger.debug("ValidationItem[rule=" + rule + ",status=" + status + ",errorType=" + mandatory
				+ "]");
		// The editor is created once and cached, so its error rows and combo map survive repeated
		// calls.
		if (validationEditor == null) {
			validationEditor = new ValidationEditor() {
				private Set<Integer> errorRows = new HashSet<Integer>(); //a set of row numbers

				private Map<String, Set<Integer>> comboContextMap = new HashMap<String, Set<Integer>>();

				public Map<String, Set<Integer>> getComboContextMap() {
					return comboContextMap;
				}

				public void setComboContextMap(Map<String, Set<Integer>> errorCombos) {
					comboContextMap = errorCombos;
				}

				public void setErrorRows(Set<Integer> errorRows) {
					this.errorRows = errorRows;
				}

				public Set<Integer> getErrorRows() {
					return errorRows;
				}

				public String getMessage() {
					return error;
				}

				public boolean getIsError() {
					// Only the exact value "MANDATORY" counts as an error.
					return mandatory.equals("MANDATORY");
				}

				public boolean getIsConfirmed() {
					return status.equals("confirmed");
				}

				public void setIsConfirmed(boolean isConfirmed) {
					// Unconfirming sets status to empty. Marking the form modified makes the
					// change get saved.
					status = isConfirmed ? "confirmed" : "";
					formItem.modified(true);
				}

				public String getNote() {
					NoteItem n = (NoteItem) getItem("comment");
					return n == null ? "" : n.getText();
				}

				public void setNote(String note) {
					NoteItem n = (NoteItem) getItem("comment");
					// The note is created on first use. Until then getNote gives an empty string.
					if (n == null) {
						n = new NoteItem(formItem);
						addItem(n);
					}
					n.setText(note);
					formItem.modified(true);
				}
			};
		}
		return validationEditor;
	}
}
