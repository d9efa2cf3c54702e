/*
 * Adds package submission id, package id and package name to Submission; ReturnSubmission declares
 * the same three getters and setters.
 */
package au.gov.jalritia.stats.business;

public interface PackageSubmission extends Submission
{

    public void setPkgSubId(long pkgSubId);

    public void setPackageId(long packageId);

    public void setPackageName(String packageName);

    public long getPkgSubId();

    public long getPackageId();

    public String getPackageName();
}
