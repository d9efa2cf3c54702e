/*
 * Plain data holder for a BusinessUnit: its code, the code it belongs to, a description, and audit
 * fields for update count, audit id, update timestamp and updating user. Accessors store and
 * return values as given with no checks.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.BusinessUnit;

import java.sql.Date;

public class BusinessUnitBean implements BusinessUnit {
	/**
	 * Fixed serial version identifier for Java serialization of this bean.
	 */
	private static final long serialVersionUID = 5617680352108488707L;
	private String businessUnitCde;
	private String businessUnitCdeBelongsTo;
	private String businessUnitDesc;
	/**
	 * Primitive long, so an unset count or audit id reads as 0 rather than null.
	 */
	private long updateCount;
	private long auditId;
	/**
	 * Uses java.sql.Date, as imported, not java.util.Date.
	 */
	private Date updateTsp;
	private String updateUid;
	
	
	@Override
	public long getUpdateCount() {
		return updateCount;
	}
	@Override
	public void setUpdateCount(long updateCount) {
		this.updateCount = updateCount;
	}
	@Override
	public long getAuditId() {
		return auditId;
	}
	@Override
	public void setAuditId(long auditId) {
		this.auditId = auditId;
	}
	@Override
	public Date getUpdateTsp() {
		return updateTsp;
	}
	@Override
	public void setUpdateTsp(Date updateTsp) {
		this.updateTsp = updateTsp;
	}
	@Override
	public String getUpdateUid() {
		return updateUid;
	}
	@Override
	public void setUpdateUid(String updateUid) {
		this.updateUid = updateUid;
	}
	@Override
	public String getBusinessUnitCde() {
		return businessUnitCde;
	}
	@Override
	public String getBusinessUnitCdeBelongsTo() {
		return businessUnitCdeBelongsTo;
	}
	@Override
	public String getBusinessUnitDesc() {
		return businessUnitDesc;
	}
	@Override
	public void setBusinessUnitCde(String businessUnitCde) {
		this.businessUnitCde = businessUnitCde;
	}
	@Override
	public void setBusinessUnitCdeBelongsTo(String businessUnitCdeBelongsTo) {
		this.businessUnitCdeBelongsTo = businessUnitCdeBelongsTo;
	}
	@Override
	public void setBusinessUnitDesc(String businessUnitDesc) {
		this.businessUnitDesc = businessUnitDesc;
	}
	

}
