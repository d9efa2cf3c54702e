/*
 * Declares one operation that prints a Swing tabbed pane, propagating failures.
 */
package au.gov.jalritia.stats.service;

import javax.swing.JTabbedPane;

public interface PrintService {
    public void printTabbedPane(JTabbedPane tabbedPane) throws Exception;
}
