/*
 * Opens a formatted file and saves it to a given output path.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsException;

public interface FormattedFile {
	public void open() throws StatsException;
	public void save(String outputFilePath) throws StatsException;


}
