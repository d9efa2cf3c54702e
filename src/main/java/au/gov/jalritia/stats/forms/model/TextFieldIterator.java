/*
 * Yields the starting text field and then each following enabled, editable JTextField, in focus
 * traversal order within the starting field's parent, without wrapping past that parent's last
 * component. Each step also looks further ahead for one more eligible field, and when none exists
 * it sets isLast so that the next call ends the walk. For editable fields A, B and C followed by a
 * label, starting at A gives A, B, C and then null.
 */
package au.gov.jalritia.stats.forms.model;

import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JTextField;

class TextFieldIterator {
    TextFieldIterator(JTextField start) {
        isLast = false;
        myFocusManager = (DefaultFocusManager)FocusManager.getCurrentManager();
        myNext = start;
    }

    boolean hasNext() {
        return myNext != null;
    }

    JTextField next() {
        JTextField ret = myNext;
        setNext();
        return(ret);
    }

    private void setNext() {
        // find next editable, enabled JTextField, if available

        if (isLast) {
            myNext = null;
            return;
        }

        Component comp = myNext;
        Component compFollingNext = null;
        Boolean anotherEditableFound = false;

        // The parent never changes, so the walk stays inside the starting field's container.
        for (Container parent = comp.getParent(); ;) {
            if (comp == myFocusManager.getLastComponent(parent)) {
                isLast = true;
                comp = null;
                break;
            }
            comp = myFocusManager.getComponentAfter(parent, comp);
            if (comp != null && comp == myFocusManager.getLastComponent(parent)) {
                //--- Don't wrap
                isLast = true;
                if (!(comp instanceof JTextField)) {
                    comp = null;
                }
            }
            if (comp != null) {
                if (comp == myFocusManager.getLastComponent(parent)) {
                    anotherEditableFound = false;
                }
                compFollingNext = comp;
                // Once anotherEditableFound is true, later candidates in the same call skip this
                // look-ahead.
                while (!anotherEditableFound && compFollingNext != myFocusManager.getLastComponent(parent)) {
                    compFollingNext = myFocusManager.getComponentAfter(parent, compFollingNext);
                    if (compFollingNext instanceof JTextField && ((JTextField)compFollingNext).isEnabled()) {
                        if (((JTextField)compFollingNext).isEditable()) {
                            anotherEditableFound = true;
                        }
                    }
                }
                // With no eligible field after the current candidate, the candidate becomes the
                // final one returned.
                if (!anotherEditableFound) {
                   isLast = true;
                }
            }

            if (comp == null) {
                break;
            } else if (comp instanceof JTextField && ((JTextField)comp).isEnabled()) {
                if (((JTextField)comp).isEditable()) {
                    break;
                }
            }
        }

        myNext = (JTextField)comp;
    }

    private boolean isLast;
    private JTextField myNext;
    private final DefaultFocusManager myFocusManager;
}
