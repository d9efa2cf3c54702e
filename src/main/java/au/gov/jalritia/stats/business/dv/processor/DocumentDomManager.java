/*
 * Loads an XML return document into the caches of BaseProcessDataSource and serves lookups from
 * them. Misses are delegated to a DocumentDom built over the same document. For each form element,
 * construction first stores non-derived table row items in the table cache along with
 * per-attribute summaries. It then stores non-table items in the form cache with a
 * cross-reporting-sub summary. Items carrying a derivation are not cached at load;
 * addNewDerivationValueInCache can add their values later, and isUnevaluatedDerivation lets
 * getData report them as not yet available.
 */
package au.gov.jalritia.stats.business.dv.processor;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;
import au.gov.jalritia.stats.business.dv.processor.dom.DataCache;
import au.gov.jalritia.stats.business.dv.processor.dom.DocumentDom;
import au.gov.jalritia.stats.business.dv.processor.dom.FormContextDefault;
import au.gov.jalritia.stats.constant.OperandDataType;
import au.gov.jalritia.stats.data.database.DatabaseUtil;
import au.gov.jalritia.stats.util.DomServerUtil;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

public class DocumentDomManager extends BaseProcessDataSource implements
    ProcessDataSource {
  private ProcessDataSource documentSource;

  public DocumentDomManager(Document doc) throws DVException, StatsException {
    documentSource = new DocumentDom(doc);
    // Store the object in the HashMap
    storeHashMap(DomUtil.getReturn(doc));
  }
  
  /**
   * Loads the same return element as the other constructor; the two differ only in how the
   * DocumentDom delegate is built.
   */
  public DocumentDomManager(Document doc, DatabaseUtil odbDatabaseUtil) throws StatsException {
    documentSource = new DocumentDom(doc, odbDatabaseUtil);
    // Store the object in the HashMap
    storeHashMap(DomUtil.getReturn(doc));
  }

  /**
   * clear runs first so the data caches hold only this document. Attribute-table mappings are not
   * cleared, and because put keeps the first table recorded, any earlier mapping for the same key
   * stays.
   */
  private void storeHashMap(Element elReturn) throws DVException {
    clear();
    // Stores Form, Table and Item nodes
    NodeList listOfFormNode = elReturn.getElementsByTagName("form");
    for (int f = 0; f < listOfFormNode.getLength(); f++) {
      Element currentForm = (Element) listOfFormNode.item(f);
      FormContext formContext = new FormContextDefault(currentForm);

      List<Operand> tableItemList = storeTableItems(currentForm, formContext);
      storeTableItemsSummary(tableItemList, formContext);

      storeFormItems(currentForm, formContext);
    }
  }

  /**
   * Only inner groups with no code, no empty flag and a seq count as rows. The parent group's code
   * gives the table name, and its optional seq gives the combo-table sequence, which is -1 when
   * absent. For example, an item inside a group with seq="3", whose parent group has code="T1" and
   * seq="2", is stored at combo 2, row 3 under table T1. A non-numeric seq makes Integer.parseInt
   * throw NumberFormatException.
   */
  private List<Operand> storeTableItems(Element currentForm,
      FormContext formContext) throws DVException {
    // Get the table items and store them in the table cache
    List<Operand> tableItemList = new ArrayList<Operand>();
    NodeList itemGroup = currentForm.getElementsByTagName("group");
    for (int i = 0; i < itemGroup.getLength(); i++) {
      Element groupItem = (Element) itemGroup.item(i);
      String tableCode = groupItem.getAttribute("code");
      if (StringUtils.isNotBlank(tableCode)) {
        continue;
      }
      String emptyTag = groupItem.getAttribute("empty");
      if (StringUtils.isNotBlank(emptyTag)) {
        continue;
      }
      String seqString = groupItem.getAttribute("seq");
      if (StringUtils.isBlank(seqString)) {
        continue;
      }
      int seq = Integer.parseInt(seqString);
      int comboTableSeq = -1;

      Element tableGroup = (Element) groupItem.getParentNode();

      String tableName = tableGroup.getAttribute("code");

      String comboTableSeqStr = tableGroup.getAttribute("seq");
      if (!StringUtils.isBlank(comboTableSeqStr)) {
        comboTableSeq = Integer.parseInt(comboTableSeqStr);
      }

      NodeList itemList = groupItem.getElementsByTagName("item");
      for (int j = 0; j < itemList.getLength(); j++) {
        Element item = (Element) itemList.item(j);

        // The table mapping is recorded for every item, derived ones included, so
        // isAttributePartOfCurrentTable can still place a derived table item.
        attributeTableCache.put(formContext.getCode(), formContext
            .getConsolidationType(), formContext.getReportingSub(), item
            .getAttribute("code"), tableName);

        Element derv = DomUtil.getNodeDerivation(item);
        if (derv == null) {
          Operand opNew = DomServerUtil.opAddValue(null, item, formContext
              .getScaleFactor());
          // Only non-derived items are cached and collected for the summaries.
          dataTableCache.putOperand(formContext.getCode(), formContext
              .getConsolidationType(), formContext.getReportingSub(), opNew
              .getAttribute(), comboTableSeq, seq, opNew);
          tableItemList.add(opNew);

        }
      }

    }
    return tableItemList;
  }

  private void storeTableItemsSummary(List<Operand> tableItemList,
      FormContext formContext) throws DVException {

    for (Operand operand : tableItemList) {
      addToTableSummary(operand, formContext);
    }
  }

  /**
   * Appends the operand's first element to two summary operands, creating each one with sequence
   * -1 on first use. One summary is keyed by the current form, consolidation type and reporting
   * sub at default sequence. The other is keyed with empty form code and empty reporting sub, so
   * it gathers the attribute for the consolidation type. For example, rows 1 and 2 of attribute A
   * in one form give a summary with two elements.
   */
  private void addToTableSummary(Operand searchOperand, FormContext formContext) {
    Operand summaryOperand = dataTableCache.getOperand(formContext.getCode(),
        formContext.getConsolidationType(), formContext.getReportingSub(),
        searchOperand.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    if (summaryOperand == null) {
      summaryOperand = new Operand();
      summaryOperand.setAttribute(searchOperand.getAttribute());
      summaryOperand.setSequence(-1);
      dataTableCache.putOperand(formContext.getCode(), formContext
          .getConsolidationType(), formContext.getReportingSub(),
          searchOperand.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ, summaryOperand);
    }
    List<OperandElement> myElements = summaryOperand.getElements();
    myElements.add(searchOperand.getElement(0));

    Operand repSubSummaryOperand = dataTableCache.getOperand("",
        formContext.getConsolidationType(), "", searchOperand.getAttribute(),
        DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    if (repSubSummaryOperand == null) {
      repSubSummaryOperand = new Operand();
      repSubSummaryOperand.setAttribute(searchOperand.getAttribute());
      repSubSummaryOperand.setSequence(-1);
      dataTableCache.putOperand("", formContext.getConsolidationType(), "",
          searchOperand.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ, repSubSummaryOperand);
    }
    myElements = repSubSummaryOperand.getElements();
    myElements.add(searchOperand.getElement(0));
  }

  /**
   * getElementsByTagName returns table items too. Those whose nearest group has a seq are skipped
   * here because storeTableItems already handled them. An item with no group ancestor makes
   * getFirstAncestorWithTag throw StatsException, and such an item is stored as a form item.
   */
  private void storeFormItems(Element currentForm, FormContext formContext)
      throws DVException {
    // Get all the Items from the given Form Node
    NodeList itemList = currentForm.getElementsByTagName("item");
    int itemCount = itemList.getLength();
    for (int k = 0; k < itemCount; k++) {
      Element item = (Element) itemList.item(k);
      try {
        Element group = DomUtil.getFirstAncestorWithTag(item, "group");
        String seqString = group.getAttribute("seq");
        if (StringUtils.isNotBlank(seqString)) {
          // These are table items that and will have to be handled differently
          continue;
        }
      } catch (StatsException e) {
        // Do nothing . This is pretty normal when group is not found
      }

      Element derv = DomUtil.getNodeDerivation(item);
      if (derv == null) {
        Operand opNew = DomServerUtil.opAddValue(null, item, formContext
            .getScaleFactor());
        dataFormCache.putOperand(formContext.getCode(), formContext
            .getConsolidationType(), formContext.getReportingSub(), opNew);
        addToItemSummary(opNew, formContext);
      }

    }
  }

  /**
   * Form items get only the summary keyed with empty form code and empty reporting sub, and each
   * call appends the operand's first element to it.
   */
  private void addToItemSummary(Operand opNew, FormContext formContext) {
    Operand searchOperand = opNew;
    Operand summaryOperand = dataFormCache.getOperand("", formContext
        .getConsolidationType(), "", searchOperand.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ);
    if (summaryOperand == null) {
      summaryOperand = new Operand();
      summaryOperand.setAttribute(searchOperand.getAttribute());
      summaryOperand.setSequence(-1);
      dataFormCache.putOperand("", formContext.getConsolidationType(), "",
          searchOperand.getAttribute(), DataCache.DEFAULT_SEQ, DataCache.DEFAULT_SEQ, summaryOperand);
    }
    List<OperandElement> myElements = summaryOperand.getElements();
    myElements.add(searchOperand.getElement(0));
  }

  /**
   * A negative table row context means a form-level value. Otherwise the value is stored at the
   * context's combo and row sequence and appended to both table summaries. Calling this twice for
   * the same row appends its element to the summaries twice.
   */
  public void addNewDerivationValueInCache(FormContext formContext, Operand opNew)
      throws DVException {
    if (formContext.getTableRowContext() < 0) {
      dataFormCache.putOperand(formContext.getCode(), formContext
          .getConsolidationType(), formContext.getReportingSub(), opNew);
      addToItemSummary(opNew, formContext);
    } else {
      dataTableCache.putOperand(formContext.getCode(), formContext
          .getConsolidationType(), formContext.getReportingSub(), opNew
          .getAttribute(), formContext.getComboTableRowContext(), formContext
          .getTableRowContext(), opNew);
      addToTableSummary(opNew, formContext);
    }
  }

  @Override
  public Operand delegateGetData(FormContext formContext, Operand op)
      throws DVException {
    return documentSource.getData(formContext, op);
  }

  /**
   * Returns true when the first item in the current form that matches the operand's code, and sits
   * outside any group flagged empty, has a derivation child.
   */
  @Override
  protected final boolean isUnevaluatedDerivation(FormContext formContext,
      Operand op) {
    Element element = DomUtil.getFirstMatchingDecendent(formContext.getForm(),
        createUnevaluatedFilter("item", "code", op
            .getAttribute()));
    if (DomUtil.getFirstChildElement(element, "derivation") != null) {
      return true;
    }
    return false;
  }

  /**
   * Accepts only element nodes with the given tag and attribute value whose nearest group
   * ancestor, if any, has no empty attribute.
   */
  private NodeFilter createUnevaluatedFilter(final String item,
      final String attributeName, final String attributeValue) {
    return new NodeFilter() {
      public short acceptNode(Node n) {
        if (n.getNodeType() != Node.ELEMENT_NODE) {
          return FILTER_REJECT;
        }

        Element ele = (Element) n;
        Element parent;
        try {
          parent = DomUtil.getFirstAncestorWithTag(ele,
              "group");
        } catch (StatsException e) {
          parent = null;
        }
        if (ele.getTagName().equals(item)
            && ele.getAttribute(attributeName).equals(attributeValue)
            && isGroupNotEmpty(parent)) {
          return FILTER_ACCEPT;
        }

        return FILTER_REJECT;
      }

      // An item with no group ancestor counts as not being in an empty group.
      private boolean isGroupNotEmpty(Element parent) {
        if (parent == null)
          return true;
        return StringUtils.isEmpty(parent
            .getAttribute("empty"));

      }
    };
  }

  /**
   * Always throws, because this source does not serve data types.
   */
  public OperandDataType getDataType(String attribute) throws DVException {
    throw new DVException("Unsupported method");
  }

}
