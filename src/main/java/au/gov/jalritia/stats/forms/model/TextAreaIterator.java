/*
 * Walks forward in focus traversal order from a starting text area and yields each enabled,
 * editable JTextArea in turn. When the current container has no later component, the walk
 * continues in the next sibling container, inside the same grandparent, that has children,
 * starting at its first component. next() returns the current area and looks ahead to the
 * following one.
 */
package au.gov.jalritia.stats.forms.model;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JTextArea;

class TextAreaIterator {
    TextAreaIterator(JTextArea start) {
        myFocusManager = (DefaultFocusManager) FocusManager.getCurrentManager();
        myNext = start;
    }

    boolean hasNext() {
        return myNext != null;
    }

    JTextArea next() {
        JTextArea ret = myNext;
        setNext();
        return(ret);
    }

    private void setNext() {
        // find next editable, enabled JTextArea

        Component comp = myNext;
        // The parent can change inside the loop, so later lookups use the sibling container
        // reached.
        for (Container parent = comp.getParent(); ; ) {
            comp = myFocusManager.getComponentAfter(parent, comp);
            if (comp == null) {
                // If no later sibling has children, comp stays null and the walk ends.
                Component[] grandParentsChildren = parent.getParent().getComponents();
                int i = Arrays.asList(grandParentsChildren).indexOf(parent);
                if (i != -1) {
                    while (++i < grandParentsChildren.length) {
                        parent = (Container)grandParentsChildren[i];
                        if (parent.getComponentCount() > 0) {
                            comp = parent.getComponent(0);
                            break;
                        }
                    }
                }
            }

            if (comp == null) {
                break;
            } else if (comp instanceof JTextArea && ((JTextArea)comp).isEnabled()) {
                if (((JTextArea)comp).isEditable()) {
                    break;
                }
            }
        }

        myNext = (JTextArea)comp;
    }

    private JTextArea myNext;
    private final DefaultFocusManager myFocusManager;
}
