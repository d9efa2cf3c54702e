/*
 * Resolves operand values for validation rules from in-memory caches, falling back to a subclass's
 * source. getData returns an operand that already carries data as it is. For operands without a
 * TIME or PERIOD scope key, it reads form-level or table-row cache data, depending on whether the
 * context has a table row. Otherwise it calls delegateGetData. The attribute-to-table map decides
 * whether an attribute belongs to the current table row. Subclasses fill the three protected
 * caches, and clear empties only the two data caches.
 */
package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.business.dv.DVDataMissingException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.processor.dom.DataCache;
import au.gov.jalritia.stats.business.dv.processor.dom.DataCacheHashMap;
import au.gov.jalritia.stats.constant.ScopeKeyType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class BaseProcessDataSource implements ProcessDataSource {
  private static final Logger log = Logger.getLogger(BaseProcessDataSource.class
      .getName());

  /**
   * Initial capacity given to both data caches.
   */
  final int DEFAULT_CAPACITY = 1000;

  protected AttributeTableHashMap attributeTableCache = new AttributeTableHashMap();
  protected DataCache dataFormCache = new DataCacheHashMap(DEFAULT_CAPACITY);
  protected DataCache dataTableCache = new DataCacheHashMap(DEFAULT_CAPACITY);

  /**
   * Fallback source, used when the cache lookup gives null or when the operand is cross-period.
   */
  protected abstract Operand delegateGetData(FormContext formContext,
      Operand op) throws DVException;

  /**
   * Lets getData tell an item whose derivation has not yet run apart from one that has no data at
   * all.
   */
  protected abstract boolean isUnevaluatedDerivation(FormContext formContext,
      Operand op);

  /**
   * Resolves each operand in order. A single missing value throws DVDataMissingException, so no
   * partial list is ever returned.
   */
  public List<Operand> getData(FormContext formContext,
      List<Operand> operandList) throws DVException {
    List<Operand> resultList = new ArrayList<Operand>();
    for (Operand operand : operandList) {
      resultList.add(getData(formContext, operand));
    }
    return resultList;
  }

  /**
   * Cross-period operands skip the cache entirely. A non-null cache hit is returned at once, even
   * if that operand has no data. A cache miss on an item whose derivation has not run throws
   * instead of consulting the delegate.
   */
  public Operand getData(FormContext formContext, Operand op)
      throws DVException {
    if(op.hasData()) return op;
    Operand result = null;
    if (isNotCrossPeriodOperand(op)) {
      result = getDataFromCache(formContext, op);
      log.debug("got Data from cache: " + op.getAttribute() + ", Seq= " +
          formContext.getTableRowContext()  +" > " + result);
      if (result != null) {
        return result;
      }
      if (isUnevaluatedDerivation(formContext, op)) {
        throw new DVDataMissingException("derivation yet to process");
      }
    }
    if (result==null || result.hasNoData()) {
      result = delegateGetData(formContext, op);
      log.debug("got Data not from cache: " + op.getAttribute() + ", Seq= " +
          formContext.getTableRowContext()  +" > " + result);
    }

    // A delegate result with no data is treated like null and ends in DVDataMissingException.
    if (result != null && !result.hasNoData()) {
      return result;
    }
    throw new DVDataMissingException("getData - No data for "
        + op.getAttribute() + ", Seq= " + formContext.getTableRowContext());
  }

  /**
   * Null operand qualifiers inherit the current context's form code, consolidation type and
   * reporting sub, so an unqualified attribute refers to the current form.
   */
  private Operand getDataFromCache(FormContext formContext, Operand op)
      throws DVException {
    String operandFormCode = StringUtils.defaultString(op.getOperandForm(),
        formContext.getCode());
    String operandConType = StringUtils.defaultString(op.getOperandContype(),
        formContext.getConsolidationType());
    String operandRptSub = StringUtils.defaultString(op.getOperandRptsub(),
        formContext.getReportingSub());

    // A context with no table row reads form-level data; a context with a row reads row-level
    // data.
    if (formContext.hasNoTableRowContext()) {
      // Get the form level data if form item or rowcontext absent
      return getFormLevelData(formContext, op, operandFormCode, operandConType,
          operandRptSub);
    } else {
      return getCacheDataTableLevel(formContext, op, operandFormCode,
          operandConType, operandRptSub);
    }
  }

  /**
   * Lookup order is as follows. First the form cache at default sequence, then the table cache at
   * default sequence, which holds the per-attribute row summary. Next, for a cross-form operand,
   * any entry matching only the form code and attribute. Last, for an operand with a consolidation
   * type, the summary keyed with empty form and reporting sub.
   */
  private Operand getFormLevelData(FormContext formContext, Operand op,
      String operandFormCode, String operandConType, String operandRptSub) {
    Operand result = dataFormCache.getOperand(operandFormCode, operandConType,
        operandRptSub, op.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);

    // For Table items not found return the default item in form level
    if (result == null) {
      result = dataTableCache.getOperand(operandFormCode, operandConType,
          operandRptSub, op.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    }
    if (result == null && isCrossForm(op)) {
      result = dataFormCache.getOperand(operandFormCode, op.getAttribute());
      if (result == null) {
        result = dataTableCache.getOperand(operandFormCode, op.getAttribute());
      }
    }
    if (result == null && isContype(op)) {
      result = getCrossReportingSubFromCache(op,
          operandConType);
    }
    return result;
  }

  /**
   * An attribute of the current table is read at the exact combo-table and row sequence of the
   * context. Any other attribute follows the form-level order, except that the table cache is
   * checked before the form cache.
   */
  private Operand getCacheDataTableLevel(FormContext formContext, Operand op,
      String operandFormCode, String operandConType, String operandRptSub)
      throws DVException {
    Operand result;

    if (isAttributePartOfCurrentTable(formContext, operandFormCode,
        operandConType, operandRptSub, op.getAttribute())) {
      result = dataTableCache.getOperand(operandFormCode, operandConType,
          operandRptSub, op.getAttribute(), formContext
              .getComboTableRowContext(), formContext.getTableRowContext());
    } else {
      // For Table items not found return the default item in form level
      result = dataTableCache.getOperand(operandFormCode, operandConType,
          operandRptSub, op.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);

      if (result == null) {
        result = dataFormCache.getOperand(operandFormCode, operandConType,
            operandRptSub, op.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
      }
      if (result == null && isCrossForm(op)) {
        result = dataTableCache.getOperand(operandFormCode, op.getAttribute());
        if (result == null) {
          result = dataFormCache.getOperand(operandFormCode, op.getAttribute());
        }
      }
      if (result == null && isContype(op)) {
        result = getCrossReportingSubFromCache(op,
            operandConType);
      }
    }
    return result;
  }

  /**
   * Cross-form means a form code is given without a consolidation type.
   */
  private boolean isCrossForm(Operand op) {
    return StringUtils.isNotEmpty(op.getOperandForm())
        && StringUtils.isEmpty(op.getOperandContype());
  }

  /**
   * Reads the entries keyed by empty form code and empty reporting sub, which DocumentDomManager
   * fills per consolidation type and attribute. The table cache is tried before the form cache.
   */
  private Operand getCrossReportingSubFromCache(Operand operand,
      String contType) {
    Operand result = dataTableCache.getOperand("", contType, "", operand
        .getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    if (result == null) {
      result = dataFormCache.getOperand("", contType, "", operand
          .getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    }
    return result;
  }

  /**
   * An operand carrying either a TIME or a PERIOD scope key counts as cross-period and bypasses
   * the caches.
   */
  private boolean isNotCrossPeriodOperand(Operand op) {
    if (!op.hasScopeKey(ScopeKeyType.TIME.toString())
        && !op.hasScopeKey(ScopeKeyType.PERIOD.toString()))
      return true;
    return false;
  }

  private boolean isContype(Operand op) {
    return (StringUtils.isNotEmpty(op.getOperandContype()));
  }

  /**
   * Returns true only when all of the following hold. The operand names the same form,
   * consolidation type and reporting sub as the context, with nulls treated as empty. The
   * attribute was also recorded against a table whose name equals the context's table name,
   * ignoring case. An attribute with no recorded table gives false.
   */
  public boolean isAttributePartOfCurrentTable(FormContext formContext,
      String operandFormCode, String operandConType, String operandRptSub,
      String attributeName) {
    String contextFormCode = StringUtils.defaultString(formContext.getCode());
    String contextConType = StringUtils.defaultString(formContext
        .getConsolidationType());
    String contextRptSub = StringUtils.defaultString(formContext
        .getReportingSub());

    operandFormCode = StringUtils.defaultString(operandFormCode);
    operandConType = StringUtils.defaultString(operandConType);
    operandRptSub = StringUtils.defaultString(operandRptSub);

    // check whether form matches.
    if (contextFormCode.equals(operandFormCode)
        && contextConType.equals(operandConType)
        && contextRptSub.equals(operandRptSub)) {
      String attributeTableName = attributeTableCache.get(operandFormCode,
          operandConType, operandRptSub, attributeName);

      if (attributeTableName != null) {
        return attributeTableName
            .equalsIgnoreCase(formContext.getTableName());
      }
    }

    return false;
  }

  /**
   * attributeTableCache is not emptied here.
   */
  protected void clear() {
    dataFormCache.clear();
    dataTableCache.clear();
  }
}
