/*
 * Contract for two-operand comparisons with a form precision; AlmostEqualComparison uses
 * MAX_PRECISION_SCALE as its 14-place division scale.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public interface ComparisonFunction
{
	final int MAX_PRECISION_SCALE = 14;

	public Operand evaluate(Operand op1, Operand op2, int formPrecision) throws DVException;
}
