/*
 * Resolves rule operands to values by reading them from a return XML document and, when a database
 * helper is supplied, by falling back to a data retriever. getData first handles
 * consolidation-type operands by gathering matching items from every form group of that
 * consolidation type. Otherwise it fills missing form, reporting sub and entity scopes from the
 * FormContext and walks the forms, trying the context's own form first and then each form in the
 * document. Matching items are added to the operand with their group's scale factor, and table
 * items are filtered by table context and row sequence. Time-scoped operands skip the document and
 * need the database path, which first loads the return's frequency into the form context.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.dv.DVDataMissingException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.DVSyntaxException;
import au.gov.jalritia.stats.business.dv.DVSystemException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.engine.RuleInterpreter;
import au.gov.jalritia.stats.business.dv.parser.engine.RuleInterpreterDefault;
import au.gov.jalritia.stats.business.dv.processor.FormContent;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.rm.server.submission.Data;
import au.gov.jalritia.stats.business.rm.server.submission.DataRetriever;
import au.gov.jalritia.stats.business.rm.server.submission.ServerDataException;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.constant.OperandDataType;
import au.gov.jalritia.stats.constant.ScopeKeyType;
import au.gov.jalritia.stats.data.database.DatabaseUtil;
import au.gov.jalritia.stats.util.DomServerUtil;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.SpringBeanFactory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocumentDom
    implements ProcessDataSource {
  private static final Logger log = Logger.getLogger(DocumentDom.class.getName());
  private Document doc;
  /**
   * When null, only the document is searched, so time-scoped operands and unresolved variables end
   * in exceptions instead of a database lookup.
   */
  private DatabaseUtil odbDatabaseUtil = null;

  public DocumentDom(Document doc) {
    this.doc = doc;
  }

  public DocumentDom(Document doc, DatabaseUtil odbDatabaseUtil) {
    this(doc);
    this.odbDatabaseUtil = odbDatabaseUtil;
  }

  /**
   * Returns op untouched if it already holds data; otherwise values are added to op (or to the
   * operand returned by DomServerUtil.opAddValue) and that operand is returned. With no database
   * helper, a failed search throws DVDataMissingException or DVSyntaxException depending on how
   * far the search got.
   */
  public Operand getData(FormContext formContext, Operand op) throws
      DVException {
    if (op.hasData())
      return op;
    String varName = op.getAttribute();
    String srchFormCode = null;
    String srchConsolidation = null;
    String srchRptSub = null;
    int scaleFactor = 0;
    boolean foundForm = false;
    boolean foundVariable = false;
    boolean gotData = false;
    boolean searchDOM = true;

    // time-scoped variables cannot be read from the document
    if (op.hasScopeKey(ScopeKeyType.TIME.toString())) {
      // With searchDOM false and gotData still false, control skips the document scan and reaches
      // the database branch at the end.
      searchDOM = false;
      // check to see if can process data from other source
      if (this.odbDatabaseUtil == null)
        throw new DVDataMissingException(
            "Cannot evaluate in current processor");
    }

    // check if variable is a consolidation variable
    if (op.hasScopeKey(ScopeKeyType.CONTYPE.toString())) {
      try {
        // Consolidation-type operands are taken from every group whose consolidation type matches,
        // and a StatsException from the DOM lookups is rethrown as DVDataMissingException.
        if (!handleConTypeFunc(formContext,
                               DomUtil.getAllForms(DomUtil.
            getReturn(this.doc)), op)) {
          throw new DVDataMissingException("No data for contype attribute " +
                                           op.toString());
        }
        searchDOM = false;
        gotData = true;
      }
      catch (StatsException se) {
        throw new DVDataMissingException(
            "Cannot evaluate contype attribute in current processor", se);
      }
    }
    if (searchDOM) {

      // look for form attributes if provided
      boolean hasFormScope = false;
      // Scopes absent on the operand are copied from the context, so the reads below get either
      // the caller's or the context's values; hasFormScope and hasRptSub record only which scopes
      // were given explicitly, and form and reporting-sub filtering applies only then.
      if (!op.hasScopeKey(ScopeKeyType.FORM.toString())) {
        if (formContext != null)
          op.addFormScope(formContext.getCode());
      }
      else {
        hasFormScope = true;
      }

      // look for reporting sub attributes if provided
      boolean hasRptSub = false;
      if (!op.hasScopeKey(ScopeKeyType.RPTSUB.toString())) {
        if (formContext != null) {

          if (StringUtils.isNotBlank(formContext.getReportingSub())) {
            op.addRptSubScope(formContext.getReportingSub());
          }

          // look for reporting consolidation level attributes if provided
          op.addEntityScope(formContext.getReportingConsolidation());
        }
      }
      else {
        hasRptSub = true;
      }

      // look for reporting consolidation level attributes if provided
      if (!op.hasScopeKey(ScopeKeyType.ENTITY.toString()) &&
          formContext != null) {
        // Covers operands that carried an explicit reporting sub but no entity scope, since the
        // block above only adds an entity when the reporting sub was absent.
        op.addEntityScope(formContext.getReportingConsolidation());
      }

      // redo the analysis since the operand contain the info
      srchFormCode = op.getScopeKeyValue(ScopeKeyType.FORM.toString());
      srchConsolidation = op.getScopeKeyValue(ScopeKeyType.ENTITY.toString());
      srchRptSub = op.getScopeKeyValue(ScopeKeyType.RPTSUB.toString());

      int formLength = -1;
      try {
        formLength = DomUtil.getAllForms(DomUtil.getReturn(this.doc)).getLength();
      }
      catch (StatsException ex) {
        log.error("unable to get all forms from document", ex);
        return null;
      }
      // Starting at -1 makes the first pass try the context's own form before the document's
      // forms; that form may be met again in the document list if the first pass found no data.
      for (int idxForm = -1; idxForm < formLength; idxForm++) {
        int itemSequence = -1;
        if (gotData)
          break;
        Element elForm2 = null;
        if (idxForm < 0) { //first iteration, check if there is a form context
                           // object
          if (formContext != null) {
            elForm2 = formContext.getForm();
          }
        }
        else { //next iterations
          try {
            elForm2 = (Element) DomUtil.getAllForms(DomUtil.getReturn(this.doc)).
                item(idxForm);
          }
          catch (StatsException ex2) {
            log.error("unable to get all forms from document", ex2);
            return null;
          }

        }
        if (elForm2 == null)
          continue;
        // A form is examined when no form scope was given, or when its code matches the searched
        // code ignoring case and its formType is not nil.
        if (!hasFormScope || elForm2 == null ||
            (elForm2.getAttribute("code").equalsIgnoreCase(srchFormCode) &&
             !elForm2.getAttribute("formType").equalsIgnoreCase("nil"))) {
          try {
            // skip forms of a different reporting sub
            if (hasRptSub &&
                !DomUtil.getFirstChildElementByName(elForm2, "group").
                getAttribute("reportingSub").equalsIgnoreCase(srchRptSub)) {
              continue;
            }
          }
          catch (StatsException se_rptsub) {
            // If the reporting sub cannot be read the form is not skipped and the search goes on
            // with it.
            log.error("Error retrieving reporting sub", se_rptsub);
          }

          Element elFormGrp = null;
          try {
            elFormGrp = DomUtil.getFirstChildElementByName(elForm2, "group");

          }
          catch (StatsException ex3) {
            throw new DVException("Unable to find FormGroup element");
          }
          // The group matches on either the reporting consolidation or the reporting sub;
          // equalsIgnoreCase returns false for a null search value, so an unset scope never
          // matches by itself.
          if ( (elFormGrp != null &&
                elFormGrp.getAttribute("reportingConsolidation").equalsIgnoreCase(
                        srchConsolidation)) ||
              (elFormGrp != null &&
               elFormGrp.getAttribute("reportingSub").equalsIgnoreCase(
               srchRptSub))) {
            foundForm = true;
            // The scaleFactor attribute must parse as an integer, otherwise a
            // NumberFormatException leaves getData.
            scaleFactor = new Integer(elFormGrp.getAttribute("scaleFactor")).
                intValue();

            // getElementsByTagName searches all descendants, so items inside nested table groups
            // are included alongside plain form items.
            NodeList frmItems = elFormGrp.getElementsByTagName("item");
            String nonTblData = null;

            Element nonTblItem = null;
            Element item = null;
            int fiLength = frmItems.getLength();
            for (int idxItem = 0; idxItem < fiLength; idxItem++) {
              item = (Element) frmItems.item(idxItem);

              //check to see if its the variable
              if (item.getAttribute("code").equalsIgnoreCase(varName)) {
                //if table, need to check if table in context
                try {
                  // Reset per item; a table item takes the seq of its nearest group ancestor as
                  // its row number.
                  itemSequence = -1;
                  Element gp = DomUtil.getFirstAncestorWithTag(item,
                      "group");

                  String seq = gp.getAttribute("seq");
                  itemSequence = Integer.parseInt(seq);

                  //if we have a context, and if table isn't same context
                  //then skip that to next item
                  if ( (StringUtils.isNotBlank(formContext.getTableContext()))
                      && this.isTableInDifferentContext(formContext, gp)) {
                    continue;
                  }
                }
                catch (Exception ex) {
                  // A missing or non-numeric seq marks a non-table item, whose text is kept as a
                  // fallback for when the context asks for a table row and no table item matches;
                  // other exceptions are swallowed and the item is still checked below.
                  if (ex instanceof NumberFormatException) {
                    nonTblData = DomUtil.getText(item);
                    nonTblItem = item;
                  }
                }
                // An item is accepted with no context, when its row equals the context row, when
                // the context row is greater, or when the context has no row; for example context
                // row 3 accepts seq 2 and 3 but not seq 5.
                if (formContext == null ||
                    formContext.equalsTableRowContext(itemSequence) ||
                    formContext.getTableRowContext() > itemSequence ||
                    formContext.hasNoTableRowContext()) {
                  foundVariable = true;
                  // With a row context, or for a non-table item (seq <= 0), the first match stops
                  // the scan and its value is added after the loop; only without a row context do
                  // table rows accumulate, so rows 1, 2 and 3 matching add three values.
                  if ((formContext != null && !formContext.hasNoTableRowContext()) ||
                      itemSequence <= 0) {
                    break;
                  }
                  // without a row context, sum the values of all table rows
                  op = DomServerUtil.opAddValue(op, item, scaleFactor);
                  gotData = true;
                }
              }

            } // end FOR item index loop

            // foundVariable without gotData only arises from the break above, so item still holds
            // the matching element here.
            if (!gotData) {
              String dataValue = null;
              if (foundVariable) {
                dataValue = DomUtil.getText(item);
              }
              else if (formContext != null && formContext.hasTableRowContext()) {
                if (nonTblItem != null) {
                  dataValue = nonTblData;
                  item = nonTblItem;
                  foundVariable = true;
                }
              }
              if (foundVariable) {
                op = DomServerUtil.opAddValue(op, item, dataValue, scaleFactor);
                gotData = true;
              }
              // Leaving the form loop once data is added keeps later forms from adding more
              // values; the check at the loop's top guards the same.
              if (gotData)
                break;
            }

          }
        }
      } // end FOR form index loop
    } //end if searchDOM for non-contype functions

    // check if we can read from the database
    if (gotData == false) {
      // Without a database the error reports how far the search got: no matching form, a form
      // without the variable, or a variable that yielded no data.
      if (this.odbDatabaseUtil == null) {
        if (!foundForm) {
          throw new DVDataMissingException("Form does not exist in return for " +
                                           srchFormCode);
        }

        if (!foundVariable) {
          throw new DVSyntaxException("Data field does not exist for " +
                                      varName);
        }

        throw new DVDataMissingException("No data for " + varName);
      }
      else {
        // data possibly in database
        op.addDefaultTimeScope();
        op.addEntityScope(formContext.getReportingConsolidation());
        // The retriever is looked up from the Spring context by bean name on every database
        // fallback.
        DataRetriever dataRetriever = (DataRetriever) SpringBeanFactory.
            getInstance().getBean("dataRetrieverImpl");
        try {
          String formCode = op.getScopeKeyValue(ScopeKeyType.FORM.toString());
          // look up from form context if formCode not passed in the operator
          if (StringUtils.isBlank(formCode)) {
            formCode = formContext.getCode();
          }
          String attribute = op.getAttribute();
          Long consolidationId = new Long(formContext.
                                          getReportingConsolidationId());
          Long returnId = formContext.getReturnId();
          Date periodEndDateWithTimeScope = null;

          // check if there is time scope in operator
          if (op.hasScopeKey(ScopeKeyType.TIME.toString())) {
            // set return frequency and periodEndDate to retrieve
            setFormContextForReturn(formContext, returnId);
            // The past period end is derived from the operand's time scope, the current period end
            // and the frequency just loaded, so setFormContextForReturn must run before this call.
            RuleInterpreter ruleInterpreter = (RuleInterpreter) (new
                RuleInterpreterDefault());
            periodEndDateWithTimeScope = ruleInterpreter.getPastPeriodEndDate(
                op, formContext.getPeriodEndDate(),
                formContext.getReturnFrequencyUnit(),
                formContext.getReturnFrequencyNum());
            log.debug("periodEndDateWithTimeScope = " +
                      periodEndDateWithTimeScope);
          }
          else { // no time scope
            // add default time scope and get value for the current period
            op.addDefaultTimeScope();
            periodEndDateWithTimeScope = formContext.getPeriodEndDate();
          }
          // Every row returned for the form, attribute, consolidation, period end and return is
          // added to op; an empty list leaves op without data and triggers the exception below.
          List<Data> dataList = dataRetriever.getData(formCode, attribute,
              consolidationId, periodEndDateWithTimeScope, returnId);
          addDataToOperand(dataList, op);
        }
        catch (StatsException ex1) {
          throw new DVException("Unable to retrieve Data", ex1);
        }
        catch (ServerDataException ex1) {
          throw new DVException("Unable to retrieve Data", ex1);
        }
        if (!op.hasData()) {
          throw new DVDataMissingException("No data for " + varName);
        }
      } //endif
    }
    return op;
  }

  /**
   * Numeric types are added with scale 0 and the OperandDataType whose constant name equals the
   * type string, so valueOf throws IllegalArgumentException when no constant matches; other types
   * are added as plain text.
   */
  private void addDataToOperand(List<Data> dataList, Operand operand) {
    for (Data data : dataList) {
      if (log.isDebugEnabled()) {
        log.debug("data value found =" + data.getValue() + " data type: " +
                  data.getType());
      }
      if (DataType.isNumeric(data.getType())) {
        operand.addValue(data.getValue(), 0, OperandDataType.valueOf(data.getType()));
      }
      else {
        operand.addValue(data.getValue());
      }
    }
  }

  /**
   * Sets formContext ReturnFrequencyUnit and ReturnFrequencyNum
   * @param formContext FormContext
   * @param returnId Long
   * @throws DVException
   */
  private void setFormContextForReturn(FormContext formContext, Long returnId) throws
      DVException {
    // Get frequency for this return
    ResultSet rs = null;
    try {
      // Only the first row for the return id is read; no row raises DVException, and the finally
      // block hands the result set back to the helper even on failure.
      PreparedStatement
          ps =
          this.odbDatabaseUtil.getConn().
          prepareStatement(
              "SELECT * FROM ODB_RETURN_DEFINITION WHERE RETURN_ID = ?");
      ps.setLong(1, returnId);
      rs = this.odbDatabaseUtil.executePreparedStatement(ps,
          "Retrieve Frequency for a Return");
      if (rs.next()) {
        formContext.setReturnFrequencyUnit(rs.getString("Frequency_Unit_Cde"));
        formContext.setReturnFrequencyNum(rs.getLong("Frequency_Num"));
      }
      else {
        throw new DVException(
            "Unable to retrieve return Info for returnId=" + returnId);
      }
    }
    catch (SQLException ex) {
      throw new DVException(
          "Caught SQLException in retrieveFrequency", ex);
    }
    finally {
      this.odbDatabaseUtil.closeAllResources(rs);
    }
  }

  /**
   * Resolves each operand in place in list order; the first exception stops the loop, and the same
   * list is returned.
   */
  public List<Operand> getData(FormContext formContext, List<Operand> opList) throws
      DVException {
    for (Operand op : opList) {
      getData(formContext, op);
    }
    return opList;
  }

  public OperandDataType getDataType(String attribute) throws
      DVException {
    // Always throws, whatever the attribute.
    throw new DVException("Unsupported method");
  }

  /**
   * Compares the table context, case-sensitively, with the context attribute of the row group's
   * parent element, taken to be the table; any mismatch, including a missing attribute, counts as
   * different.
   */
  private boolean isTableInDifferentContext(FormContext formContext,
                                            Element gp) {
    boolean isDifferentContext = true;
    Element tableElm = (Element) gp.getParentNode();
    if (tableElm.getAttribute("context").equals(formContext.getTableContext())) {

      isDifferentContext = false;
    }
    return isDifferentContext;
  }

  /**
   * For each form whose group's reportingConsolidationType equals conType ignoring case, every
   * item whose code equals the attribute exactly adds a value, so values from several forms
   * accumulate; returns true if any item matched. The group's scaleFactor and precision must parse
   * as integers.
   */
  private boolean handleConTypeFunc(FormContext formContext, NodeList myAllForms,
                                    Operand op) throws StatsException {
    boolean gotData = false;

    // get variable and relevant item
    String attribute = op.getAttribute();

    // get function type
    String conType = op.getScopeKeyValue(ScopeKeyType.CONTYPE.toString());

    int allForms = myAllForms.getLength();
    for (int idx = 0; idx < allForms; idx++) {
      Element elForm = (Element) myAllForms.item(idx);
      Element elFormGrp = DomUtil.getFirstChildElementByName(elForm,
          "group");
      if (conType.equalsIgnoreCase(elFormGrp.getAttribute(
          "reportingConsolidationType"))) {
        int scaleFactor = (new Integer(elFormGrp.getAttribute("scaleFactor")).
                           intValue());
        int precision = (new Integer(elFormGrp.getAttribute("precision")).
                         intValue());
        NodeList frmItems = elFormGrp.getElementsByTagName("item");

        int allItems = frmItems.getLength();
        for (int idxItem = 0; idxItem < allItems; idxItem++) {
          Element elItem = (Element) frmItems.item(idxItem);
          if (attribute.equals(elItem.getAttribute("code"))) {
            op = addValueToOperand(op, attribute,
                                   elItem.getAttribute("data_type"),
                                   DomUtil.getText(elItem),
                                   precision, scaleFactor, false);
            if (!gotData) {
              gotData = true;
            }
          }
        }
      }

    }
    return gotData;

  }

  /**
   * The value is parsed and scaled through FormContent, and either step failing raises
   * DVSystemException. With emptyTable true a numeric value is added only while op has no data, so
   * the first value wins, and non-numeric values keep the raw text instead of the formatted text.
   */
  private Operand addValueToOperand(Operand op, String varName, String
                                    dataType, String dataValue, int
                                    precision,
                                    int scaleFactor,
                                    boolean emptyTable) throws DVException {
    FormContent fc = new FormContent(varName);
    fc.setDataType(dataType);
    fc.setValue(dataValue);
    if (!fc.setValueNum())
      throw new DVSystemException("Invalid DataType value in attribute: " +
                                  varName);
    if (!fc.applyScalefactor(scaleFactor))
      throw new DVSystemException("Failed to apply Scalefactor to attribute: " +
                                  varName);
    if (DataType.isNumeric(dataType)) {
      if (!emptyTable) {
        op.addValue(fc.getValueTxt(), scaleFactor);
      }
      else {
        if (op.hasNoData())
          op.addValue(new BigDecimal(fc.getValueTxt()), scaleFactor);
      }
    }
    else {
      if (emptyTable) {
        op.addValue(dataValue);
      }
      else {
        op.addValue(fc.getValueTxt());
      }
    }
    return op;
  }

}
