/*
 * Tests whether applying operandFunction to every key in domainX yields exactly the bag domainY.
 * The mapped keys are collected into a HashBag and compared with domainY by bag equality.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Iterator;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.collections.keyvalue.MultiKey;

public class SurjectionDiscrete extends DiscreteMath implements FunctionThreeOperand {

	@Override
	protected String getName() {
		return "SURJECTION";
	}       
	
	@Override
	protected Operand executeFunction(String operandFunction, Bag domainX, Bag domainY) {
		
		Operand opNew = new Operand();
		Bag functionX = new HashBag();
		
		Iterator<MultiKey> it = domainX.iterator();
		while(it.hasNext()) {
			MultiKey fnX = executeMapFunction(operandFunction, it.next());
			// The contains check stores each mapped key only once, so each distinct image has
			// count 1. Equality with domainY then requires every Y key to appear once and nothing
			// else.
			if (!functionX.contains(fnX)) {
				functionX.add(fnX);
			}
		}
		
		// the result is true if the distinct mapped X values are exactly the Y values
		opNew.addValue(functionX.equals(domainY));

        
		return opNew;
	}
}
