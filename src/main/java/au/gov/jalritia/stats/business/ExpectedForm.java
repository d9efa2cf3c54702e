/*
 * Bean contract for one form expected within a return: the form code and type, status and
 * indicator strings, original and revised due dates, and result codes for basic validation,
 * derivation, estimation and validation. Ids are boxed Longs, so getters may return null and
 * callers unboxing them must check.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;

public interface ExpectedForm extends Serializable {
    Long getExpectedFormId();

    void setExpectedFormId(Long param);

    /**
     * Links this form to an ExpectedReturn, whose getExpectedForm list holds forms like this one.
     */
    Long getExpectedReturnId();

    void setExpectedReturnId(Long param);

    String getFormCode();

    void setFormCode(String param);

    Long getConsolidationId();

    void setConsolidationId(Long param);

    java.util.Date getOriginalDueDate();

    void setOriginalDueDate(java.util.Date param);

    String getMandatoryFormInd();

    void setMandatoryFormInd(String param);

    String getFormTypeCode();

    void setFormTypeCode(String param);

    String getFormStatusCode();

    void setFormStatusCode(String param);

    java.util.Date getRevisedDueDate();

    void setRevisedDueDate(java.util.Date param);

    String getLateLodgementInd();

    void setLateLodgementInd(String param);

    String getBasicValidationCode();

    void setBasicValidationCode(String param);

    String getDerivationCode();

    void setDerivationCode(String param);

    String getEstimationCode();

    void setEstimationCode(String param);

    String getValidationCode();

    void setValidationCode(String param);

}
