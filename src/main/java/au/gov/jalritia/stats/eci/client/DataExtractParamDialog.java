/*
 * Shows a dialog for choosing a date range, with a day text field, a month combo and a year text
 * field for each end. By default the range is the twelve months ending on the last day of the
 * previous month. Each constructor sets calFrom and calTo before build(), because createMainPanel
 * seeds the fields from them. Every edit calls enableOK, which re-reads both dates through
 * getDateFrom and getDateTo. It enables OK only for a range whose start is not after its end, and
 * stores that range back into calFrom and calTo. IntegerField limits each text field to digits, up
 * to its column count.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class DataExtractParamDialog extends StatsDialog {

    public DataExtractParamDialog(Frame parent) throws Exception {
        super(parent);
        setDefaultDate();
        build();
    }


    public DataExtractParamDialog(Dialog parent) throws Exception {
        super(parent);
        setDefaultDate();
        build();
    }

    /**
     * default date range is a one year window
     */
    private void setDefaultDate() {
        calTo = new GregorianCalendar();
        // Subtracting the current day of month steps back to the last day of the previous month;
        // run on day 15 of a month, it subtracts 15 and lands on the last day of the month before.
        calTo.add(Calendar.DATE, -calTo.get(Calendar.DATE)); // set last day of prev month
        calFrom = (GregorianCalendar) calTo.clone();
        // If calTo is the last day of some June, this gives the same day a year earlier, and the
        // next line moves it to the first of July; a 29 February end is clamped to 28 February
        // here, then becomes 1 March.
        calFrom.add(Calendar.YEAR, -1); // set 12 months prior
        calFrom.add(Calendar.DAY_OF_YEAR, 1); // set start date to first day of the month
    }

    /**
     * These hold the defaults until enableOK overwrites them with the latest range that is
     * complete and in order.
     */
    private GregorianCalendar calFrom = null;
    private GregorianCalendar calTo = null;

    private JTextField dateFromDay = null;
    private JComboBox dateFromMonth = null;
    private JTextField dateFromYear = null;

    private JTextField dateToDay = null;
    private JComboBox dateToMonth = null;
    private JTextField dateToYear = null;

    /**
     * The order matches Calendar's zero-based months, so a combo's selected index is used directly
     * as the month.
     */
    private static final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Labels and title come from properties, with English defaults when a key is absent.
     */
    protected Component createMainPanel() throws Exception {
        StatsProperties props = StatsProperties.getInstance();

        setTitle(props.getProperty("downloadExtract.params.title", "Data Extract Parameters"));

        JLabel dateFromLabel = new JLabel(props.getProperty("downloadExtract.params.dateFrom.label", "Date From"));
        JLabel dateToLabel = new JLabel(props.getProperty("downloadExtract.params.dateTo.label", "Date To"));

        // The column count also caps the digits IntegerDocument accepts: two for days, four for
        // years.
        dateFromDay = new IntegerField(calFrom.get(Calendar.DATE), 2);
        dateFromMonth = new JComboBox(months);
        dateFromMonth.setSelectedIndex(calFrom.get(Calendar.MONTH)); // 0 based, jan = 0
        dateFromYear = new IntegerField(calFrom.get(Calendar.YEAR), 4);

        dateToDay = new IntegerField(calTo.get(Calendar.DATE), 2);
        dateToMonth = new JComboBox(months);
        dateToMonth.setSelectedIndex(calTo.get(Calendar.MONTH)); // 0 based, jan = 0
        dateToYear = new IntegerField(calTo.get(Calendar.YEAR), 4);

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());

        // pFrom and pTo keep JPanel's default FlowLayout, so their parts run left to right in the
        // order they are added.
        JPanel pFrom = new JPanel();
        JPanel pTo = new JPanel();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        pFrom.add(dateFromDay, gbc.clone());
        gbc.gridx = 1;
        gbc.gridy = 0;
        pFrom.add(new JLabel("/"), gbc.clone());
        gbc.gridx = 2;
        gbc.gridy = 0;
        pFrom.add(dateFromMonth, gbc.clone());
        gbc.gridx = 3;
        gbc.gridy = 0;
        pFrom.add(new JLabel("/"), gbc.clone());
        gbc.gridx = 4;
        gbc.gridy = 0;
        pFrom.add(dateFromYear, gbc.clone());

        gbc.gridx = 0;
        gbc.gridy = 1;
        pTo.add(dateToDay, gbc.clone());
        gbc.gridx = 1;
        gbc.gridy = 1;
        pTo.add(new JLabel("/"), gbc.clone());
        gbc.gridx = 2;
        gbc.gridy = 1;
        pTo.add(dateToMonth, gbc.clone());
        gbc.gridx = 3;
        gbc.gridy = 1;
        pTo.add(new JLabel("/"), gbc.clone());
        gbc.gridx = 4;
        gbc.gridy = 1;
        pTo.add(dateToYear, gbc.clone());

        // In the outer grid, labels sit right-aligned in column 0 and date rows left-aligned in
        // column 1; the top row is padded above and the bottom row below.
        p.add(dateFromLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(pFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(dateToLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        p.add(pTo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        // event listeners:
        DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                enableOK();
            }

            public void removeUpdate(DocumentEvent e) {
                enableOK();
            }

            public void changedUpdate(DocumentEvent e) {
                enableOK();
            }
        };
        // The month combos report selection changes as action events, so they share one listener
        // that re-validates.
        ActionListener comboListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableOK();
            }
        };

        dateFromDay.getDocument().addDocumentListener(listener);
        dateFromMonth.addActionListener(comboListener);
        dateFromYear.getDocument().addDocumentListener(listener);

        dateToDay.getDocument().addDocumentListener(listener);
        dateToMonth.addActionListener(comboListener);
        dateToYear.getDocument().addDocumentListener(listener);

        return p;
    }

    /**
     * Example: from 1/Jul/Y and to 30/Jun/Y gives a start after the end, so OK is disabled; equal
     * dates pass because after() is strict.
     */
    private void enableOK() {
        boolean enabled = false;

        GregorianCalendar calFromTemp = getDateFrom();
        GregorianCalendar calToTemp = getDateTo();

        if (getDateTo() == null || getDateFrom() == null) {
            enabled = false;
        } else if (calFromTemp.after(calToTemp)) {
            enabled = false;
        } else { // valid dates so update the model
            // Only a valid pair is stored, so calFrom and calTo always hold the last range that
            // passed these checks.
            calFrom = calFromTemp;
            calTo = calToTemp;
            enabled = true;
        }
        getOKButton().setEnabled(enabled);
    }

    /**
     * Returns null when the day or year is blank or parsing fails. GregorianCalendar is lenient by
     * default, so out-of-range days roll over: 31/Feb becomes a date in early March, and day 0
     * becomes the last day of the previous month.
     */
    public GregorianCalendar getDateFrom() {
        GregorianCalendar retCal = null;
        try {
            if (dateFromDay.getText().equals("") || dateFromYear.getText().equals("")) {
                return null;
            }

            int fromDay = Integer.parseInt(dateFromDay.getText());
            int fromMonth = dateFromMonth.getSelectedIndex(); // zero based month (0=Jan)
            int fromYear = Integer.parseInt(dateFromYear.getText());
            retCal = new GregorianCalendar(fromYear, fromMonth, fromDay);
        } catch (Exception e) {
            System.out.println("error in getDateFrom: " + e.getMessage());
        }
        return retCal;
    }

    /**
     * Same as getDateFrom, but for the "to" fields; a null result keeps OK disabled.
     */
    public GregorianCalendar getDateTo() {
        GregorianCalendar retCal = null;
        try {
            if (dateToDay.getText().equals("") || dateToYear.getText().equals("")) {
                return null;
            }

            int toDay = Integer.parseInt(dateToDay.getText());
            int toMonth = dateToMonth.getSelectedIndex(); // zero based month (0=Jan)
            int toYear = Integer.parseInt(dateToYear.getText());
            retCal = new GregorianCalendar(toYear, toMonth, toDay);
        } catch (Exception e) {
            System.out.println("error in getDateTo: " + e.getMessage());
        }
        return retCal;
    }

    /**
     * Text field that keeps only digits, up to its column count, by installing IntegerDocument as
     * its model.
     */
    public class IntegerField extends JTextField {

        private Toolkit toolkit;

        private int myColumns = 0;

        public IntegerField(int value, int columns) {
            super(columns);
            // This must be set before setValue, since the document rejects any text longer than
            // myColumns.
            myColumns = columns;

            // The toolkit is needed before setValue, because insertString may beep during that
            // first insert.
            toolkit = Toolkit.getDefaultToolkit();
            setValue(value);
        }

        /**
         * Returns 0 and beeps when the text does not parse, for example when the field is empty.
         */
        public int getValue() {
            int retVal = 0;
            try {
                retVal = Integer.parseInt(getText());

            } catch (NumberFormatException e) {
                toolkit.beep();
            }
            return retVal;
        }

        public void setValue(int value) {
            setText(Integer.toString(value));
        }

        protected Document createDefaultModel() {
            return new IntegerDocument();
        }

        /**
         * Typing, pasting and setText all reach insertString, so this filter covers every route
         * into the field.
         */
        protected class IntegerDocument extends PlainDocument {

            public void insertString(int offs, String text,
                                     AttributeSet attributes)
                    throws BadLocationException {

                // This rejects non-digits.
                char[] source = text.toCharArray();
                char[] result = new char[source.length];
                int j = 0;
                String current = getText(0, getLength());
                String before = current.substring(0, offs);
                String after = current.substring(offs, current.length());
                // The length check uses the full proposed text, non-digits included: with "12" in
                // a two-column field, typing "3" gives "123", which is too long, so it beeps.
                String proposedResult = before + text + after;

                if (proposedResult.length() > myColumns) { // too long: beep and insert nothing
                    toolkit.beep();
                } else {
                    // Non-digits are dropped one by one: pasting "1a" into an empty day field
                    // keeps "1" and beeps once.
                    for (int i = 0; i < result.length; i++) {
                        if (Character.isDigit(source[i])) {
                            result[j++] = source[i];
                        } else {
                            toolkit.beep();
                        }
                    }
                }
                // When the text was too long, j is still 0, so an empty string is inserted and the
                // field is unchanged.
                super.insertString(offs, new String(result, 0, j), attributes);
            }
        }
    }

}
