/*
 * Returns true only when the mapped x keys pair one-to-one with distinct y keys. Each matched y
 * key is removed, so a second x that maps to it fails. With X = a, b and Y = a, b, c under equals,
 * the result is true because leftover y keys are allowed.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Iterator;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.log4j.Logger;

public class InjectionDiscrete extends DiscreteMath implements FunctionThreeOperand {

	private static final Logger log = Logger.getLogger(InjectionDiscrete.class.getName());
        
	protected String getName(){
			return "INJECTION";
	}
	
	/**
	 * 
	 * FUNCTION INJECTION(<MAP_FUNCTION>, X_DOMAIN, Y_DOMAIN)
	 * every x in X_DOMAIN must occur once and map to a value
	 * that occurs exactly once in the remaining Y_DOMAIN
	 *  
	 */
	protected Operand executeFunction(String operandFunction, Bag domainX, Bag domainY) {
        
        boolean result = true;
        Operand opNew = new Operand();
        
        Iterator<MultiKey> xIt = domainX.iterator();
        Iterator<MultiKey> yIt = domainY.iterator();
        // An empty X with a non-empty Y gives false; if both are empty, the result is true.
        if (!xIt.hasNext() && yIt.hasNext()) {
            result = false;
            opNew.addValue(result);
    		log.debug("domain X blank and domain Y has values scenario: Result ******************:::::::: " + result);
            return opNew;
        }
        
        Iterator<MultiKey> it = domainX.iterator();
		while (it.hasNext()) {

			MultiKey keyX = it.next();		
			MultiKey fnX = executeMapFunction(operandFunction, keyX);
			
			// The scan ends with false on a duplicated x key, or on a mapped value that is missing
			// from Y or present more than once.
			if ((domainY.getCount(fnX) != 1) || (domainX.getCount(keyX) != 1)) {
                result = false;
				break;
			}
			
			domainY.remove(fnX);
		}

        opNew.addValue(result);
		log.debug("Result ******************:::::::: " + result);

        return opNew;
        
    }


}
