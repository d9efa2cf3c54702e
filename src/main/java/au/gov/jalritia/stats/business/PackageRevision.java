/*
 * Extends the package submission contract with revision data: revision numbers, the return
 * submission and revision that initiated it, lodgement date, completeness indicator, receipt text,
 * revision type and submitter email. It also defines string codes and two result enums.
 */
package au.gov.jalritia.stats.business;

import java.util.Date;

public interface PackageRevision extends PackageSubmission
{
    /**
     * Plain string codes compared by value; lower-case or other text matches neither Y nor N.
     */
    public final static String COMPLETE_INDICATOR = "Y";
    public final static String INCOMPLETE_INDICATOR = "N";
    public final static String REVISION_TYPE_FINAL = "F";

    public final static String REVISION_TYPE_DRAFT = "D";

    /**
     * Equals PackageRevisionFinalisationState.SUCCESSFUL.getValue(), so stored text can be
     * compared with either.
     */
    public final static String SUCCESSFUL = "SUCCESSFUL";

    /**
     * Each constant carries readable text that differs from its name:
     * REVISION_DOES_NOT_EXIST.getValue() is REVISION DOES NOT EXIST, so valueOf on stored text
     * throws IllegalArgumentException; match on getValue instead.
     */
    public static enum PackageRevisionFinalisationState {

        REVISION_DOES_NOT_EXIST("REVISION DOES NOT EXIST"),
        REVISION_IS_NOT_COMPLETE("REVISION IS NOT COMPLETE"),
        REVISION_HAS_ALREADY_BEEN_FINALISED("REVISION HAS ALREADY BEEN FINALISED"),
        SUCCESSFUL("SUCCESSFUL");
        private String value;

        private PackageRevisionFinalisationState(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * As with the finalisation states, names carry an XML_ prefix and underscores that the values
     * lack.
     */
    public static enum PackageRevisionXmlConversionState {

        XML_CONVERSION_COMPLETE("CONVERSION COMPLETE"),
        XML_CONVERSION_NOT_COMPLETE("CONVERSION NOT COMPLETE"),
        NO_XML_TO_CONVERT("NO XML TO CONVERT");

        private String value;

        private PackageRevisionXmlConversionState(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    public void setPkgRevisionNum(int pkgRevisionNum);

    public void setInitiatedByRetSubId(long initiatedByRetSubId);

    public void setInitiatedByRetRevisionNum(int initiatedByRetRevisionNum);

    public void setLodgementDate(Date lodgementDate);

    public void setPackageRevisionCompleteInd(String packageRevisionCompleteInd);

    public void setPackageReceiptTxt(String packageReceiptTxt);

    public void setRevisionType(String revisionType);

    public void setSubmitterEmailTxt(String submitterEmailTxt);

    public void setPkgLodgementRevisionNum(int pkgLodgementRevisionNum);

    public int getPkgRevisionNum();

    /**
     * Together with getInitiatedByRetRevisionNum, identifies the return revision that started this
     * package revision.
     */
    public long getInitiatedByRetSubId();

    public int getInitiatedByRetRevisionNum();

    public Date getLodgementDate();

    public String getPackageRevisionCompleteInd();

    public String getPackageReceiptTxt();

    public String getRevisionType();

    public String getSubmitterEmailTxt();

    public int getPkgLodgementRevisionNum();
}
