package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.business.dv.DVException;

import java.util.ArrayList;

import org.apache.commons.collections.keyvalue.MultiKey;

/**
 * Reads a MAP operand as columns of keys, each column ending with one separator element.
 */
public class MapDimensionDecorator implements IMapDimension {
	final String dimensionSeperator;

	private Operand operand;

	public MapDimensionDecorator(Operand operand, String dimensionSeperator) {
		this.dimensionSeperator = dimensionSeperator;
		this.operand = operand;

	}

	/**
	 * 
	 * @param dimY
	 *            number of keys in each column
	 * @return number of columns
	 * @throws DVException
	 */
	private int getDimensionX(int dimY) throws DVException {
		int totalSize = operand.numElements();
		// A dimY of 0 or -1 means the separator is first or absent, which gives no columns and so
		// an empty key list.
		if (dimY <= 0)
			return 0;

		// Each column is dimY keys plus one separator, so the total must divide by dimY + 1.
		if (totalSize % (dimY + 1) != 0)
			throw new DVException("MAP of total size " + totalSize
					+ " does not form dimension " + dimY);
		else
			return totalSize / (dimY + 1);
	}

	private int getDimensionY() throws DVException {
		/*
		 * Find the first occurrence of the dimension separator, which
		 * demarkates the end of dimension 2 keys
		 */
		for (int idx = 0; idx < operand.numElements(); idx++) {

			OperandElement oe = operand.getElement(idx);
			if (oe != null) {
				// Matches on element text; null elements are skipped.
				if (dimensionSeperator.equals(oe.toString())) {
					return idx;
				}
			}

		}
		return -1;
	}

	/**
	 * Loop through the elements of the operand array, and create an array of
	 * MultiKeys as follows:
	 * <p>
	 * The operand array is split into columns of dimension y keys, each
	 * followed by a separator.
	 * <p>
	 * The n-th MultiKey is built from the n-th element of every column.
	 * 
	 * @return
	 * @throws DVException
	 */
	public ArrayList<MultiKey> getDimensionMultiKeyList() throws DVException {

		// Work out the sizes of the arrays
		int dimY = getDimensionY();
		// Example: a1, a2, SEP, b1, b2, SEP gives dimY 2, dimX 6 / 3 = 2, and the keys (a1, b1)
		// and (a2, b2).
		int dimX = getDimensionX(dimY);

		// intialise multikey array
		ArrayList<MultiKey> keyChain = new ArrayList<MultiKey>();

		for (int numKey = 0; numKey < dimY; numKey++) {
			ArrayList<String> aMultiKey = new ArrayList<String>(); // single
																	// multi-key
			for (int currCol = 0; currCol < dimX; currCol++) {
				// position in array is col*(dimY + 1) + current key
				int keyPosition = currCol * (dimY + 1) + numKey;
				OperandElement keyElement = operand.getElement(keyPosition);
				if (keyElement == null)
					throw new DVException("MAP has no key at position " + keyPosition);
				aMultiKey.add(keyElement.toString());
			} // for each column building a multikey
			MultiKey thisKey = new MultiKey(aMultiKey.toArray());
			keyChain.add(thisKey);
		}

		return keyChain;

	}
}
