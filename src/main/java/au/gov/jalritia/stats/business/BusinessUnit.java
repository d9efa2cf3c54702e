/*
 * Bean contract for a business unit: a code, a description and the code of another unit it belongs
 * to, plus audit fields for update count, audit id, update timestamp and user id. The timestamp is
 * a java.sql.Date, unlike the java.util.Date used by the other date-bearing interfaces here.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.sql.Date;

/**
 *
 * @DESCRIPTION : Responsable for
 * 	Administer a business unit
 * 
 */
public interface BusinessUnit extends Serializable
{

    public String getBusinessUnitCde();

    public String getBusinessUnitDesc();

    public String getBusinessUnitCdeBelongsTo();

    public long getUpdateCount();

    public long getAuditId();

    public java.sql.Date getUpdateTsp();

    public String getUpdateUid();

    public void setBusinessUnitCde(String businessUnitCde);

    public void setBusinessUnitDesc(String businessUnitDesc);

    public void setBusinessUnitCdeBelongsTo(String businessUnitCdeBelongsTo);

    public void setUpdateCount(long updateCount);

    public void setAuditId(long auditId);

    public void setUpdateTsp(java.sql.Date updateTsp);

    public void setUpdateUid(String updateUid);
}
