/*
 * Runs derivation and validation rules over a return document. The two constructors differ only in
 * the data source: a DocumentDomManager over the document alone, or over the document plus a
 * database helper. init_common builds one RuleCalcEngine over that source and hands it to both the
 * derivation and the validation processor, so they share it. evaluateRules stores derivation
 * status, runs derivations, then validations, and returns the same document object.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.engine.CalcEngine;
import au.gov.jalritia.stats.business.dv.parser.engine.RuleCalcEngine;
import au.gov.jalritia.stats.business.dv.processor.DocumentDomManager;
import au.gov.jalritia.stats.business.dv.processor.DvProcessor;
import au.gov.jalritia.stats.business.dv.processor.DvReturnCode;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.data.database.DatabaseUtil;
import au.gov.jalritia.stats.util.DomUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rules Processing Engine
 */
public class DvDomProcessor
    implements DvProcessor {
  private static final Logger log = Logger.getLogger(DvDomProcessor.class.getName());
  private Document doc;
  protected CalcEngine calcEngine;
  private DataProcessor derivationProcessor;
  private DataProcessor validationProcessor;

  public DvDomProcessor(Document doc) throws StatsException {
    init_External_D2A(doc);
  }

  public DvDomProcessor(Document doc, DatabaseUtil odbDatabaseUtil) throws
      StatsException {
    init_Internal_D2A(doc, odbDatabaseUtil);
  }

  /**
   * A return with no forms is returned unchanged without running any rule.
   */
  public Document evaluateRules() throws StatsException {
    if (DomUtil.getAllForms(DomUtil.getReturn(this.doc)).getLength() > 0) {
      long timeMillis = System.currentTimeMillis(); //startTime

      // Status is stored before derivations run; each step's duration is logged at debug level,
      // with debugTime returning the next start time.
      this.storeDerivationStatus(DomUtil.getReturn(this.doc));
      timeMillis = this.debugTime(timeMillis, "time to clear derivations");

      this.processDerivations();
      timeMillis = this.debugTime(timeMillis, "time to process derivations");

      this.processValidations();
      timeMillis = this.debugTime(timeMillis, "time to process validations");
    }
    return this.doc;
  }

  public DvReturnCode evaluateRules(long formSetId,
                                    long formRevisionNumber) throws
      StatsException {
    // Always throws, whatever the arguments.
    throw new StatsException(
        "unsupported function to evaluate by formset and revision number");
  }

  public void storeDerivationStatus(Element elReturn) throws
      StatsException {
    this.derivationProcessor.storeStatus(elReturn);
  }

  private void processDerivations() throws StatsException {
    this.derivationProcessor.processReturn();
  }

  private void processValidations() throws DVException {
    this.validationProcessor.processReturn();
  }

  /**
   * Compares the form type with NIL ignoring case.
   */
  public static boolean isNilForm(FormContext formContext) {
    return formContext.getType().equalsIgnoreCase("NIL");
  }

  private void init_External_D2A(Document doc) throws
      StatsException {
    ProcessDataSource processDom = (ProcessDataSource) new DocumentDomManager(
        doc);
    init_common(doc, processDom);
  }

  private void init_Internal_D2A(Document doc,
                                 DatabaseUtil odbDatabaseUtil) throws
      StatsException {
    ProcessDataSource processDom = (ProcessDataSource) new DocumentDomManager(
        doc, odbDatabaseUtil);
    init_common(doc, processDom);
  }

  private void init_common(Document doc, ProcessDataSource processDom) {
    this.doc = doc;
    // The same engine instance is shared by both processors below, so both resolve operands
    // through the one data source.
    this.calcEngine = (CalcEngine) (new RuleCalcEngine(processDom));
    this.derivationProcessor = (DataProcessor) (new DerivationProcessor(this.
        calcEngine,
        doc));
    this.validationProcessor = (DataProcessor) (new ValidationProcessor(this.
        calcEngine,
        doc));
  }

  /**
   * Returns the current time so successive calls measure consecutive steps; started at 1000 and
   * called at 1250, it logs 250ms.
   */
  private long debugTime(long ttimeMillis, String message) {
    log.debug(" " + message + " " +
      (System.currentTimeMillis() - ttimeMillis) + "ms");
    return System.currentTimeMillis();
  }

}
