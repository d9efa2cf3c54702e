/*
 * Adds no members to StatsException; only the default constructor exists.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.StatsException;

public class IllegalRequestException extends StatsException {
}
