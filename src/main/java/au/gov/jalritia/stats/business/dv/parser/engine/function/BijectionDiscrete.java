package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Iterator;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.collections.keyvalue.MultiKey;

public class BijectionDiscrete extends DiscreteMath implements FunctionThreeOperand
{
    @Override
    protected String getName() {
        return "BIJECTION";
    }

    @Override
    protected Operand executeFunction(String operandFunction, Bag domainX, Bag domainY)
    {
        boolean result = true;
        Operand opNew = new Operand();

        // Works on a copy so that matched entries can be removed while domainY stays intact for
        // the final equality check.
        Bag workingDomainY = new HashBag();
        workingDomainY.addAll(domainY);

        Bag functionX = new HashBag();
        for (Iterator it = domainX.iterator(); it.hasNext();) {
            MultiKey X = (MultiKey)it.next();
            MultiKey fnX = executeMapFunction(operandFunction, X);

            // functionX holds each mapped value once, so a repeated image cannot inflate it.
            if ( ! functionX.contains(fnX))
                functionX.add(fnX);

            // There is a mapping of f(X) to Y,
            // and when the map function is applied to each domain element,
            // the result must be unique and present ONLY once in domainX
            if (workingDomainY.getCount(fnX) == 1 && domainX.getCount(X) == 1)
                // this element has been matched and is no longer needed
                workingDomainY.remove(fnX);
            else {
                // no 1-1 relationship exists
                result = false;
                break;
            }
        }

        // in addition, the function of X, must equal domainY
        opNew.addValue(result && functionX.equals(domainY));

        return opNew;
    }

}
