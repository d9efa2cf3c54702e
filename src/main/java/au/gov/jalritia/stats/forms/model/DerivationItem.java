/*
 * Holds a derivation rule for a form together with its last status and error text, and writes them
 * to XML with the rule as CDATA. The rule can be replaced by supersedes, each keyed on a reporting
 * consolidation ID, a party ID or a sector code and limited by an optional date range. getRule
 * tries those three kinds of key in that order, sectors following the form's sector hierarchy, and
 * takes the first supersede, in the order added, whose range contains the form's period end date.
 * With no match, the rule given at construction is used.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.DateISO8601;
import au.gov.jalritia.stats.Filter;
import au.gov.jalritia.stats.FilterIterator;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class DerivationItem extends BaseItem {

    private final String myRule;
    private final FormItem myFormItem;
    private String myStatus = "";
    private String myError = "";
    private List mySupercedes = null;

    public DerivationItem(String rule, FormItem formItem) {
        super("derivation");
        myRule = rule;
        myFormItem = formItem;
    }

    public void clear() throws FormException {
        myStatus = "";
        myError = "";
        super.clear();
    }

    public Component getGUI() {
        // No component is shown for this item.
        return null;
    }

    public void load(Element element, FieldConflictHandler importConflictHandler)
            throws FormException {
        // Only status and error are read back; the rule written by save is not loaded, it comes
        // from the constructor and the supersedes.
        myStatus = element.getAttribute("status");
        myError = element.getAttribute("error");
    }

    public void save(Element parent) throws FormException {
        Element ele = createChild(parent, getKey(), false);
        ele.setAttribute("status", myStatus);
        ele.setAttribute("error", myError);
        // The saved rule is the one getRule selects for this form, which may be a supersede rather
        // than the constructor's rule.
        createCDATAChild(ele, getRule());
    }

    /**
     * One supersede: three match keys, where a null key never matches on that kind, an optional
     * date range and the replacement rule.
     */
    private class RuleSupercede {
        Date startDate;
        Date endDate;
        String reportingConsolidationID;
        String partyID;
        String sectorCode;
        String rule;

        RuleSupercede(Date startDate, Date endDate,
                      String reportingConsolidationID, String partyID,
                      String sectorCode, String rule) {
            this.reportingConsolidationID = reportingConsolidationID;
            this.partyID = partyID;
            this.sectorCode = sectorCode;
            this.rule = rule;
            // Each bound is formatted to yyyy-MM-dd and parsed back with DateISO8601, the parser
            // also used for the form period. A parse failure leaves that bound and any not yet
            // parsed null, which getRule treats as open.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            this.startDate = null;
            this.endDate = null;
            try {
                if (startDate != null) {
                    String s = sdf.format(startDate);
                    this.startDate = DateISO8601.parse(s);
                }
                if (endDate != null) {
                    String s = sdf.format(endDate);
                    this.endDate = DateISO8601.parse(s);
                }
            } catch (ParseException pe) {
            }
        }
    }

    public void addRuleSupercede(Date startDate, Date endDate,
                                 String reportingConsolidationID, String partyID,
                                 String sectorCode, String rule) {
        // Created on first use; while null, getRule returns the base rule without reading the form
        // period.
        if (mySupercedes == null) {
            mySupercedes = new ArrayList();
        }
        mySupercedes.add(new RuleSupercede(startDate, endDate,
                reportingConsolidationID, partyID, sectorCode, rule));
    }

    private String getRule() throws FormException {
        if (mySupercedes != null) {
            try {
                Date parsedPeriodEnd;
                try {
                    parsedPeriodEnd = DateISO8601.parse(myFormItem.getPeriod());
                } catch (ParseException e) {
                    throw new FormException("Can't get period end date for the form " +
                            myFormItem.getFormDescription(), e);
                }
                final Date formPeriodEnd = parsedPeriodEnd;

                // Bounds are inclusive: a period end equal to the start date is not before it, and
                // one equal to the end date is not after it, so both are accepted; a null bound
                // leaves that side open.
                Filter dateFilter = new Filter() {
                    public boolean accept(Object o) {
                        RuleSupercede r = (RuleSupercede) o;
                        return r != null
                                && (r.startDate == null || !formPeriodEnd.before(r.startDate))
                                && (r.endDate == null || !formPeriodEnd
                                .after(r.endDate));
                    }
                };

                Iterator i;
                Filter filter = new Filter() {
                    public boolean accept(Object o) throws Exception {
                        RuleSupercede r = (RuleSupercede) o;
                        return r != null
                                && r.reportingConsolidationID != null
                                && myFormItem.getReportingConsolidationID()
                                .equals(r.reportingConsolidationID);
                    }
                };
                // The key filter runs first and the date filter over its output, so the first
                // supersede in insertion order matching both wins.
                i = new FilterIterator(filter, mySupercedes.iterator());
                // filter on Date next
                i = new FilterIterator(dateFilter, i);
                if (i.hasNext()) {
                    return ((RuleSupercede) i.next()).rule;
                }

                filter = new Filter() {
                    public boolean accept(Object o) throws Exception {
                        RuleSupercede r = (RuleSupercede) o;
                        return r != null
                                && r.partyID != null
                                && myFormItem.getPartyID().equals(r.partyID);
                    }
                };
                i = new FilterIterator(filter, mySupercedes.iterator());
                // filter on Date next
                i = new FilterIterator(dateFilter, i);
                if (i.hasNext()) {
                    return ((RuleSupercede) i.next()).rule;
                }

                // Each sector code in hierarchy order gets its own pass over all supersedes, so a
                // match on an earlier sector beats any later one.
                List sectorHierarchy = myFormItem.getSectorHierarchy();
                if (sectorHierarchy != null) {
                    for (Iterator j = sectorHierarchy.iterator(); j.hasNext(); ) {
                        final String sectorCode = (String) j.next();
                        filter = new Filter() {
                            public boolean accept(Object o) {
                                RuleSupercede r = (RuleSupercede) o;
                                return r != null
                                        && r.sectorCode != null
                                        && sectorCode.equals(r.sectorCode);
                            }
                        };
                        i = new FilterIterator(filter, mySupercedes.iterator());
                        // filter on Date next
                        i = new FilterIterator(dateFilter, i);
                        if (i.hasNext()) {
                            return ((RuleSupercede) i.next()).rule;
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure, including the period parse error above, is wrapped in a new
                // FormException.
                throw new FormException(
                        "Can't find 'Derivation Rule Supercede'.", e);
            }
        }
        return myRule;
    }

}
