/*
 * Checks discrete-math properties between two domains. evaluate reads the map-function name from
 * the first operand and turns the second and third operands into bags of MultiKey rows through
 * MapDimensionDecorator. It drops keys whose subkeys all have zero hash codes, then passes both
 * bags to the subclass executeFunction. Subclasses supply getName and executeFunction, and can
 * call executeMapFunction to transform each x key before looking it up in the y bag. The static
 * function factory returns the subclass that matches each Type.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.IMapDimension;
import au.gov.jalritia.stats.business.dv.parser.MapDimensionDecorator;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.collections.keyvalue.MultiKey;

/**
 * FUNCTION <FUNCTION_TYPE>(MAP_FUNCTION, X_DOMAIN, Y_DOMAIN)
 */
public abstract class DiscreteMath extends baseFunction implements FunctionThreeOperand {

    /**
     * Passed to MapDimensionDecorator when it builds the multi-part keys for each domain.
     */
    private static final String MAP_SEPARATOR = "**MAP_SEPARATOR**";

    public enum Type {
        INJECTION,
        SURJECTION,
        BIJECTION
    }

    protected abstract String getName();

    /**
     * Receives the bags after blank keys are filtered out; an implementation may alter them, as
     * InjectionDiscrete removes matched y keys.
     */
    protected abstract Operand executeFunction(String operandFunction, Bag domainX, Bag domainY) throws DVEvaluationException;

    /**
     * Supported map functions: equals, square, exp
     */
    public static FunctionThreeOperand function(Type type) {

        switch (type) {
            case INJECTION:
                return new InjectionDiscrete();
            case SURJECTION:
                return new SurjectionDiscrete();
            case BIJECTION:
                return new BijectionDiscrete();
            default:
                return null;
        }
    }

    /**
     * FUNCTION <FUNCTION_TYPE>(map_function, x_domain, y_domain)
     */
    @Override
    public final Operand evaluate(Operand op1,Operand op2,Operand op3) throws DVException {

        // The first operand is read only as one string naming the map function: equals, square or
        // exp.
        String operandFunction = op1.getStringValue();

        Operand map2 = op2.getValuesDefaultNulls();
        Operand map3 = op3.getValuesDefaultNulls();

        displayOp("Operand 3", op3);
        displayOp("Operand 2", op2);
        displayOp("Operand 1", op1);

        // blank keys are dropped from both domains before the function is applied
        Bag domainX = removeBlankOperands(fillBagFromOperandMap(map2));
        Bag domainY = removeBlankOperands(fillBagFromOperandMap(map3));

        return executeFunction(operandFunction, domainX, domainY);

    }

    
	/**
	 * Builds a new bag holding each key that has at least one subkey with a non-zero hash code; a
	 * key whose subkeys all hash to zero is left out.
	 */
	protected Bag removeBlankOperands(Bag bag) {
		Bag resultBag = new HashBag();
		
		Iterator<MultiKey> it = bag.iterator();
		while (it.hasNext()) {
			boolean addKey = false;
			MultiKey keyX = it.next();
			
			for (Object subkey : keyX.getKeys()) {
				if (subkey.hashCode()!=0) {
					addKey = true;
					break;
				}
			}
			
			if (addKey) {
				resultBag.add(keyX);
			}
		}
		
		return resultBag;
	}
	
    protected Bag fillBagFromOperandMap(Operand op) throws DVException {

        Bag operandBag = new HashBag();

        IMapDimension mapXResult = new MapDimensionDecorator(op, MAP_SEPARATOR);

        operandBag.addAll(mapXResult.getDimensionMultiKeyList());

        return operandBag;
    }

    /**
     * For equals, returns the key unchanged. For square and exp, each subkey must be a String that
     * Double.parseDouble accepts, and the result is a new MultiKey of String.valueOf doubles, so
     * "3" squares to "9.0" and "0" under exp gives "1.0". Any other name returns null.
     */
    protected MultiKey executeMapFunction(String operandFunction, MultiKey xValue) {

        MultiKey functionX = null;

        if ("equals".equalsIgnoreCase(operandFunction)) {
            // no mapping of x values
        	functionX = xValue;
        } else if ("square".equalsIgnoreCase(operandFunction)) {
            // square mapping of x values
            List<String> keyValues = new ArrayList<String>();
            for (int i=0; i< xValue.getKeys().length; i++) {
                String value = (String) xValue.getKey(i);
				double dValue = Double.parseDouble(value);
				dValue *= dValue;
				keyValues.add(String.valueOf(dValue));
			}
            functionX = new MultiKey(keyValues.toArray());
        } else if ("exp".equalsIgnoreCase(operandFunction)) {
            // exponential mapping of x values
            List<String> keyValues = new ArrayList<String>();
            for (int i=0; i< xValue.getKeys().length; i++) {
                String value = (String) xValue.getKey(i);
				double dValue = Double.parseDouble(value);
				dValue = Math.pow(Math.E, dValue);
				keyValues.add(String.valueOf(dValue));
			}
            functionX = new MultiKey(keyValues.toArray());
        	
        } 

        return functionX;
    }
}
