/*
 * Produces per-form dynamic validation rule sets for one return. The rules can come from a
 * RuleList supplied by a caller, from the locally stored rule-list XML, or from a request to the
 * server followed by a read of the local file. The file path is made from the form download
 * directory, the entity ABN and a name built from period end date, return ID and return version.
 * The file is parsed with DOM, and its return, form and validationRule elements are turned into
 * DynamicValidationRuleFormBean and DynamicValidationRuleDefault objects. The constructor fields
 * hold the request context that every call reuses.
 */
package au.gov.jalritia.stats.eci.client.dynamicRule;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRule;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleDefault;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleFormBean;
import au.gov.jalritia.stats.component.dynamicRule.RuleList;
import au.gov.jalritia.stats.constant.Criticality;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.SenderHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.GetRuleListReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.GetRuleListSenderHandler;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.helper.CryptHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleListRetrieverDefault implements RuleListRetriever {

	/**
	 * The logger for this {@link RuleListRetrieverDefault} class.
	 */
	private static final Logger logger = Logger
			.getLogger(RuleListRetrieverDefault.class);
	
	/**
	 * Flag value for YES.
	 */
	private static final String ABBREVIATION_YES = "Y";

	/**
	 * The forms to retrieve the rules for.
	 */
	private List<FormNameCodeVersion> forms;

	/**
	 * The period end date of the return to retrieve the rules for.
	 */
	private String periodEndDate;

	/**
	 * The return type ID of the return to retrieve the rules for.
	 */
	private String returnId;

	/**
	 * The return type version of the return to retrieve the rules for.
	 */
	private String returnVersion;

	/**
	 * The package ID used with sending the request for the rule list.
	 */
	private String packageId;

	/**
	 * The key usage level used to determine the crypto options when sending
	 * the request for the rule list.
	 */
	private int keyUsageLevel;

	/**
	 * Key, signing certificates, recipient certificate and verified signers passed to the
	 * transport when the rule list is requested from the server.
	 */
	private KeyAndCertificates keyAndCerts;

	public RuleListRetrieverDefault(List<FormNameCodeVersion> forms,
			String periodEndDate, String returnId, String returnVersion,
			String packageId, int keyUsageLevel,
			KeyAndCertificates keyAndCerts) {
		this.forms = forms;
		this.periodEndDate = periodEndDate;
		this.returnId = returnId;
		this.returnVersion = returnVersion;
		this.packageId = packageId;
		this.keyUsageLevel = keyUsageLevel;
		this.keyAndCerts = keyAndCerts;
	}

	/**
	 * This constructor leaves keyUsageLevel at 0 and keyAndCerts at null. Of the methods here,
	 * only updateRuleList reads those two fields.
	 */
	public RuleListRetrieverDefault(List<FormNameCodeVersion> forms,
			String periodEndDate, String returnId, String returnVersion,
			String packageId) {
		this.forms = forms;
		this.periodEndDate = periodEndDate;
		this.returnId = returnId;
		this.returnVersion = returnVersion;
		this.packageId = packageId;
	}

	@Override
	public List<DynamicValidationRuleForm> getDynamicRulesFromRuleList(
			RuleList ruleListFromService) {

		logger.debug("Get dynamic rules from the rule list.");

		List<DynamicValidationRuleForm> rules = getRulesForReturn(ruleListFromService
				.getDocumentElement());

		return rules;
	}

	@Override
	public List<DynamicValidationRuleForm> getDynamicRulesFromRuleList()
			throws Exception {

		logger.debug("Get dynamic rules from the rule list.");
		// A fresh ID for each call is sent with the request and written to the error log, so a
		// logged failure can be matched to its request.
		String transactionID = UUID.randomUUID().toString();
		try {
			List<DynamicValidationRuleForm> rules;

			String ruleListPath = getRuleListPath() + getRuleListFilename();

			// The server exchange runs first, and the file at the same path is read afterwards.
			updateRuleList(ruleListPath, forms, periodEndDate, returnId,
					returnVersion, packageId, keyUsageLevel, keyAndCerts,
					transactionID);

			rules = getRulesFromRuleList(ruleListPath);

			return rules;
		} catch (Exception e) {
			logger.error("Error in transaction with ID " + transactionID, e);
			// The original exception is rethrown after logging, so callers see the real cause.
			throw e;
		}
	}

	private List<DynamicValidationRuleForm> getRulesFromRuleList(
			String ruleListPath) {
		List<DynamicValidationRuleForm> rules;
		// A missing file gives an empty list instead of an exception. Parse and format errors in a
		// file that exists still throw.
		if (isRuleListAvailable(ruleListPath)) {
			rules = getRulesFromRuleList(ruleListPath, returnId,
					returnVersion, periodEndDate);
		} else {
			rules = Collections.emptyList();
			logger.error(new StringBuilder().append("Rule list ").append(
					ruleListPath).append(" was not available on the file ")
					.append(" system to read rules from.").toString());
		}
		return rules;
	}

	@Override
	public List<DynamicValidationRuleForm> getDynamicRulesFromLocalRuleList() {

		// Reads whatever file is already stored at the computed path and makes no server request.
		return getRulesFromRuleList(getRuleListPath()
				+ getRuleListFilename());
	}

	private void updateRuleList(String ruleListPath,
			List<FormNameCodeVersion> forms, String period, String returnId,
			String returnVersion, String packageId, int keyUsageLevel,
			KeyAndCertificates keyAndCerts, String transactionID)
			throws Exception {

		logger.debug("Check if the rule list has been updated.");

		// isLatestRuleList always returns false, so this branch runs on every call.
		if (!isLatestRuleList(ruleListPath)) {

			logger
					.debug("Rule list has been updated, downloading the latest version of the rule list.");

			// determine the crypto options using whatever key usage values are
			// in memory
			int cryptoOptionSender = CryptHelper
					.getCryptoOptionSender(keyUsageLevel);
			int cryptoOptionReceiver = CryptHelper
					.getCryptoOptionReceiver(keyUsageLevel);

			SenderHandler senderHandler = new GetRuleListSenderHandler(forms,
					period, returnId, returnVersion, packageId, transactionID);
			ReceiverHandler receiverHandler = new GetRuleListReceiverHandler();

			// The endpoint is the configured servlet URL with the operation parameter for the
			// dynamic-rule request appended.
			URL formUrl = new URL(StatsProperties.get("d2a.servletUrl")
					+ ServerParamOperation.OPERATION_GET_DYNAMIC_RULE_FROM_RULE_LIST
							.getOperationParam());
			TransportFactory
					.getInstance()
					.sendReceive(formUrl, senderHandler, receiverHandler,
							OptionsModel.getInstance(), cryptoOptionSender,
							cryptoOptionReceiver, keyAndCerts.key,
							keyAndCerts.signingCerts,
							keyAndCerts.recipientsCert,
							keyAndCerts.verifiedSigners,
							OptionsModel.getInstance().isAuskeyEnabled());
		}
	}

	private boolean isRuleListAvailable(String ruleListPath) {

		logger
				.debug("Checking if the rule list is available on the file system for reading.");

		String applicationHome = StatsProperties.get("application.home");
		// The existence check prefixes application.home and a slash to the path. Reading in
		// getRuleListStream resolves the path through StatsProperties.getResourceEx instead.
		File ruleList = new File(applicationHome + RuleListRetrieverDefault.FILE_SEPARATOR
				+ ruleListPath);

		return ruleList.exists();
	}

	/**
	 * Opens, parses and converts the rule list. The returnId, returnVersion and period arguments
	 * are not used in the body.
	 */
	private List<DynamicValidationRuleForm> getRulesFromRuleList(
			String ruleListPath, String returnId, String returnVersion,
			String period) {

		logger.debug("Try to get the rules from the rule list.");

		// The stream is closed once parsing and rule building end, whether or not they succeed.
		InputStream ruleListInputStream = getRuleListStream(ruleListPath);

		try {
			Element ruleListElement = getRuleListElement(ruleListInputStream);

			return getRulesForReturn(ruleListElement);
		} finally {
			// Closing in finally releases the stream even when parsing or rule building throws.
			closeInputStream(ruleListInputStream);
		}

	}

	public String getRuleListFilename() {

		logger.debug("Get the file name of the RLXML");

		String ruleListFileName = null;

		// For example, periodEndDate "P1", returnId "R7" and returnVersion "3" give
		// "ruleList_P1_R7_v3.xml".
		ruleListFileName = "ruleList" + "_" + periodEndDate + "_" + returnId
				+ "_v" + returnVersion + ".xml";

		logger.debug("Rule list file name: " + ruleListFileName);

		return ruleListFileName;
	}

	/**
	 * A forward slash is used whatever the platform, for both the file check and the resource
	 * lookup.
	 */
	private static final String FILE_SEPARATOR = "/";

	private String getRuleListPath() {
		logger.debug("Get the file path of the RLXML");

		String ruleListPath = null;

		try {
			// For example, a download directory "dl" and ABN "123" give "dl/123/".
			ruleListPath = StatsProperties
					.get("form.download.dir")
					+ RuleListRetrieverDefault.FILE_SEPARATOR + EntityDetails.getInstance().getChildABN() + RuleListRetrieverDefault.FILE_SEPARATOR;

			logger.debug("Rule list path: " + ruleListPath);
		} catch (StatsException e) {

			logger
					.error(
							"Exception while retrieving the rule list directory from the property file.",
							e);
		} catch (Exception e) {
			logger.error("Exception while retrieving the entity ABN.", e);
		}

		// If the property lookup or the ABN lookup throws, the error is only logged and null is
		// returned.
		return ruleListPath;
	}

	private InputStream getRuleListStream(String ruleListPath) {

		logger.debug("Get the rule list stream for reading the RLXML");

		InputStream inputStream = null;

		try {
			// Any failure to resolve or open the resource becomes an IllegalStateException naming
			// the path.
			URL xmlFile = StatsProperties.getInstance().getResourceEx(
					ruleListPath);
			inputStream = xmlFile.openStream();
		} catch (Exception e) {
			logger
					.error(
							"Exception trying to get the rule list input stream.",
							e);
			throw new IllegalStateException(
					"Could not open the rule list " + ruleListPath, e);
		}

		return inputStream;
	}

	private Element getRuleListElement(InputStream is) {

		logger.debug("Get the rule list element from the input stream");

		Document ruleListDocument = null;

		try {
			// Parse failures are wrapped in an IllegalStateException that keeps the original
			// cause.
			ruleListDocument = DomUtil.getDocumentBuilder().parse(
					new InputSource(is));
		} catch (Exception e) {
			logger
					.error("Exception trying to parse the rule list.",
							e);
			throw new IllegalStateException(
					"Could not parse the rule list.", e);
		}

		return ruleListDocument.getDocumentElement();
	}

	private List<DynamicValidationRuleForm> getRulesForReturn(
			Element ruleListElement) {

		logger.debug("Get the rules for all the forms in the return");

		// Only the first return element is read, and its form children supply the per-form rule
		// sets.
		Element returnElement = DomUtil.getFirstChildElement(
				ruleListElement, "return");
		NodeList forms = DomUtil.getAllChildElements(returnElement,
				"form");
		return getRulesForForms(forms);

	}

	private List<DynamicValidationRuleForm> getRulesForForms(NodeList forms) {

		logger.debug("Get the rules for the return from the rule list.");

		List<DynamicValidationRuleForm> returnRules = new ArrayList<DynamicValidationRuleForm>();
		// One rule set is produced for every form element, in document order, even when the form
		// has no rules.
		for (int i = 0; i < forms.getLength(); i++) {
			Element formElement = DomUtil.getElementFromNodeList(forms,
					i);
			String formCode = formElement.getAttribute("formCode");
			String reportingConsolidationID = formElement.getAttribute("reportingConsolidationID");

			logger.debug("formCode = " + formCode + ", reportingConsolidationID = " + reportingConsolidationID);
			
			DynamicValidationRuleForm formRules = getRulesForForm(formCode, reportingConsolidationID,
					formElement);
			returnRules.add(formRules);
		}
		return returnRules;
	}

	private DynamicValidationRuleForm getRulesForForm(String formCode, String consolidationId,
			Element formElement) {

		logger.debug("Get all the rules for the form from the rule list.");

		List<DynamicValidationRule> rules = new ArrayList<DynamicValidationRule>();
		Map<Long,String> confirmations = new HashMap<Long,String>();
		NodeList ruleElements = DomUtil.getAllChildElements(
				formElement, "validationRule");

		for (int j = 0; j < ruleElements.getLength(); j++) {
			Element ruleElement = DomUtil.getElementFromNodeList(
					ruleElements, j);
			DynamicValidationRule rule = getRuleFromRuleList(formCode,
					ruleElement);
			rules.add(rule);
			// Saving confirmation text for rules if confirmation exist
			String confirmation = DomUtil.getFirstChildElement(ruleElement, "confirmation").getTextContent();
			if (StringUtils.isNotEmpty(confirmation)) {
				confirmations.put(rule.getRuleId(), DomUtil.getFirstChildElement(ruleElement, "confirmation").getTextContent());
			}
		}

		// The confirmations map travels with the rule set, so the loader can later call
		// getConfirmation with each rule id.
		DynamicValidationRuleForm formRules = new DynamicValidationRuleFormBean(
				formCode, "0", consolidationId, "", rules, confirmations);
		return formRules;
	}

	private DynamicValidationRule getRuleFromRuleList(String formCode,
			Element ruleElement) {
		logger.debug("Get the rule from the rule list.");

		Element ruleTextElement = DomUtil.getFirstChildElement(
				ruleElement, "ruleText");
		Element errorTextElement = DomUtil.getFirstChildElement(
				ruleElement, "errorText");
		Element criticalityElement = DomUtil.getFirstChildElement(
				ruleElement, "criticality");

		String ruleText = ruleTextElement.getTextContent();
		String errorText = errorTextElement.getTextContent();
		String criticality = criticalityElement.getTextContent();
		// DOM getAttribute returns an empty string for an absent attribute. A missing or
		// non-numeric id or version therefore makes the parseLong or parseInt below throw
		// NumberFormatException, which propagates to the caller.
		String id = ruleElement.getAttribute("id");
		String ruleName = ruleElement.getAttribute("ruleName");
		String version = ruleElement.getAttribute("version");
		String deleteRule = ruleElement.getAttribute("deleteStaticRule");
		String tableCode = ruleElement.getAttribute("tableCode");		

		// Only null or empty criticality is defaulted. Whitespace-only text is passed through
		// unchanged.
		if (StringUtils.isEmpty(criticality)) {
			logger.error("Criticality was not set for rule with id " + id
					+ ".  Defaulting to CONFIRMATION.");
			criticality = Criticality.CONFIRMATION.toString();
		}

		// Every rule built here gets null for the two arguments after the error text and
		// ABBREVIATION_YES as the final argument. The deleteStaticRule attribute is passed as raw
		// text.
		DynamicValidationRule rule = new DynamicValidationRuleDefault(Long
				.parseLong(id), ruleName, formCode, Integer.parseInt(version),
				ruleText, criticality, errorText, null, null, tableCode,
				deleteRule, ABBREVIATION_YES);

		logger.debug("Got the following rule from the rule list: "
				+ rule.toString());
		return rule;
	}

	private void closeInputStream(InputStream is) {
		try {
			// A close failure is only logged, so it cannot replace the result or the exception
			// from parsing.
			is.close();
		} catch (IOException e) {
			logger
					.error(
							"Exception trying to close the input stream",
							e);
		}
	}

	private boolean isLatestRuleList(String ruleListPath) {

		logger.debug("Check if this is the latest version of the rule list.");

		// Always reports the local rule list as out of date, so it is
		// downloaded every time.
		return false;
	}

}
