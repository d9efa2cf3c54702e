/*
 * Names for the nodes and attributes of a batch import log, grouped as root node, import metadata,
 * one entry per batch file, errors, form and submission details, plus the fixed status values and
 * the timestamp pattern. The names are plain string constants, so whatever writes the log and
 * whatever reads it must use these same names.
 */
package au.gov.jalritia.stats.constants;

public interface BatchImportLog {

    // =============
    // = ROOT NODE =
    // =============
    String BATCH_IMPORT_LOG                 = "batchImportLog";

    // ===============
    // = META        =
    // ===============
    String BATCH_IMPORT                     = "batchImport";
    String IMPORT_DATE                      = "importDate";
    String TOTAL_FILES                      = "totalFiles";

    // ===============
    // = BATCH_FILE  =
    // ===============
    String BATCH_FILE                       = "batchFile";
    /**
     * These are the fields for each batch file: its sequence, source and output file, primary and
     * child ABN and entity, return code, name and version, period, sector and status.
     */
    String SEQUENCE                         = "sequence";
    String SOURCE_FILE                      = "sourceFile";
    String OUTPUT_FILE                      = "outputFile";
    String PRIMARY_ABN                      = "primaryABN";
    String PRIMARY_ENTITY                   = "primaryEntity";
    String CHILD_ABN                        = "childABN";
    String CHILD_ENTITY                     = "childEntity";
    String RETURN_CODE                      = "returnCode";
    String RETURN_NAME                      = "returnName";
    String RETURN_VERSION                   = "returnVersion";
    String PERIOD                           = "period";
    String SECTOR_NAME                      = "sectorName";
    String STATUS                           = "status";
                                            
    /**
     * The log defines five status values: fatal, success, parsing, validation and file error.
     */
    String STATUS_FATAL                     = "fatalError";
    String STATUS_SUCCESS                   = "success";
    String STATUS_PARSING                   = "parsingError";
    String STATUS_VALIDATION                = "validationError";
    String STATUS_FILE                      = "fileError";

    // ========
    // = ERRORS
    // ========
    String ERROR                            = "error";
    String TYPE                             = "type";
    String VALIDATION                       = "validation";
    String VALIDATION_MANDATORY             = "mandatory";
    String VALIDATION_CONFIRMATION          = "confirmation";

    // =======
    // = FORM
    // =======
    String FORM                             = "form";
    String REPORTING_CONSOLIDATION_ID       = "reportingConsolidationID";
    
    // ===============
    // = SUBMISSION  =
    // ===============
    String SUBMISSION                       = "submission";
    String SUBMISSION_RECEIPT_NO            = "receiptNo";
    String SUBMISSION_CHECKSUM              = "checksum";
    String NOT_SUBMITTED                    = "notSubmitted";
    

    /**
     * The pattern is in java.text.SimpleDateFormat syntax: a four-digit year, two-digit month and
     * day, then a 24-hour clock with seconds. Because every field has a fixed width, sorting
     * formatted stamps as text also sorts them in time order.
     */
    String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
