/*
 * Declares access to the form being processed as a W3C DOM element, with its code, type, scale
 * factor, precision and reporting consolidation details. It also declares settable context that a
 * caller keeps while walking the form: the current table and row, the combo table row, the return
 * id and frequency, the table name and the rule id.
 */
package au.gov.jalritia.stats.business.dv.processor;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * Gives access to the form being processed, its reporting details and the current table and row context.
 */
public interface FormContext
{
   Element getForm();
   String getCode();
   String getType();
   int getScaleFactor();
   int getPrecision();
   String getReportingConsolidation();
   String getReportingConsolidationId();
   String getConsolidationType();
   String getReportingSub();
   void setTableContext(String tableContext);
   String getTableContext();
   void setTableRowContext(int tableRowContext);
   int getTableRowContext();
   int getComboTableRowContext();
   void setComboTableRowContext(int comboTableRowContext);
   /**
    * The reset, has, hasNo and equals methods all work on the row context that setTableRowContext
    * sets.
    */
   void resetTableRowContext();
   boolean hasTableRowContext();
   boolean hasNoTableRowContext();
   boolean equalsTableRowContext(int tableRowContext);
   Date getPeriodEndDate();
   Long getReturnId();
   void setReturnId(Long returnId);
   String getReturnFrequencyUnit();
   void setReturnFrequencyUnit(String returnFrequencyUnit);
   Long getReturnFrequencyNum();
   void setReturnFrequencyNum(Long returnFrequencyNum);
   String getTableName();
   void setTableName(String tableName);
   Long getRuleId();
   void setRuleId(Long ruleId);
}
