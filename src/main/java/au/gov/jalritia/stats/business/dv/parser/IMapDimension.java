/*
 * Contract for building an ordered list of composite MultiKeys, which may fail with DVException.
 */
package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.business.dv.DVException;

import java.util.ArrayList;

import org.apache.commons.collections.keyvalue.MultiKey;

public interface IMapDimension {
	public ArrayList<MultiKey> getDimensionMultiKeyList() throws DVException ;
	
}
