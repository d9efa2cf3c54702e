package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Builds rule operands from the items of a return document.
 */
public class DomServerUtil {

    private DomServerUtil() {
    }

    /**
     * Adds the item's own text to the operand, see {@link #opAddValue(Operand, Element, String, int)}.
     */
    public static Operand opAddValue(Operand op, Element item, int scaleFactor) {
        return opAddValue(op, item, DomUtil.getText(item), scaleFactor);
    }

    /**
     * Adds a value of the item to the operand, created for the item's code when null. By the
     * item's data_type: MONETARY and ABSOLUTE values are scaled by the scale factor, DOUBLE values
     * are not, any other type is added as a string. Empty numeric text adds a null element.
     */
    public static Operand opAddValue(Operand op, Element item, String value, int scaleFactor) {
        if (op == null) {
            op = new Operand();
            op.setAttribute(item.getAttribute("code"));
        }
        String dataType = item.getAttribute("data_type");
        if (DataType.isNumeric(dataType)) {
            boolean scaled = DataType.canScalefactorBeApplied(dataType);
            OperandDataType type = scaled ? OperandDataType.MONETARY : OperandDataType.DOUBLE;
            int factor = scaled ? scaleFactor : 0;
            if (StringUtils.isBlank(value)) {
                op.addValue((BigDecimal) null, factor, type);
            } else {
                op.addValue(value.trim(), factor, type);
            }
        } else {
            op.addValue(value);
        }
        return op;
    }
}
