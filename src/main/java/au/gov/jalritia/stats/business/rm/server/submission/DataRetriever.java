package au.gov.jalritia.stats.business.rm.server.submission;

import java.util.Date;
import java.util.List;

public interface DataRetriever {

    /**
     * Returns the data elements for one register, party, consolidation, period and rule data id.
     * Failures are reported as ServerDataException.
     */
    List<Data> getData(String registerId, String partyId, Long consolidationId,
            Date periodEndDate, Long ruleDataId) throws ServerDataException;

    /**
     * Returns the data values for the given register and rule data as a single string.
     */
    String getDataValues(String registerId, String partyId, Long consolidationId,
            Date periodEndDate, Long ruleDataId) throws ServerDataException;

}
