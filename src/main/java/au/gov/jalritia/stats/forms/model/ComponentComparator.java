package au.gov.jalritia.stats.forms.model;

import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Orders JLabels first, then JTextFields, then every other component. Components within the same
 * group compare equal, so a stable sort keeps their relative order.
 */
public class ComponentComparator implements Comparator {

    public int compare(Object comp1, Object comp2) {
        if (isLabel(comp1)) {
            if (isLabel(comp2)) {
                return 0;
            } else {
                if (isJTextField(comp2))
                    return -1;
                else
                    return -1;
            }
        } else {
            if (isJTextField(comp1)) {
                if (isLabel(comp2)) {
                    return 1;
                } else {
                    if (isJTextField(comp2))
                        return 0;
                    else
                        return -1; // other Components go after JTextFields
                }
            } else {
                // Components that are neither JLabel nor JTextField compare
                // equal to each other, so their order is preserved.

                if (isLabel(comp2)) // Devolve priority to other component.
                    return 1;
                if (isJTextField(comp2)) {
                    return 1;
                }

                return 0;
            }
        }
    }

    private boolean isJTextField(Object comp) {
        return comp instanceof JTextField;
    }

    private boolean isLabel(Object comp) {
        return comp instanceof JLabel;
    }
}
