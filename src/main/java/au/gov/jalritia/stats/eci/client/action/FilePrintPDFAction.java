/*
 * Produces a PDF of the open forms instead of sending them to a printer. After saving a temp file,
 * it wraps each form in a FormDescriptor together with the print controller's receipt number,
 * checksum digest and lodgement date. It passes the list to the formatter named by the
 * print.formatter.name property. The first PDFPrint that the formatter returns goes to the
 * controller's printPDF.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowControllerPrint;
import au.gov.jalritia.stats.eci.client.FormDescriptor;
import au.gov.jalritia.stats.eci.client.IPrintFormatter;
import au.gov.jalritia.stats.eci.client.pdfprint.PDFPrint;
import au.gov.jalritia.stats.eci.client.pdfprint.PDFPrintException;
import au.gov.jalritia.stats.eci.client.pdfprint.PrintFormatterFactory;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class FilePrintPDFAction extends EciAction {

	private static final Logger logger =
		Logger.getLogger(FilePrintAction.class.getName());
		
	/**
	 * Source of the receipt number, checksum digest and lodgement date that are copied into every
	 * descriptor.
	 */
	private EciWindowControllerPrint printController;
		

	public FilePrintPDFAction(EciWindowControllerPrint printController) {
		super(
			StatsProperties.get("file.printPDF.text", "Print PDF"),
			EciFactory.getWindow());
		this.printController = printController;
		addDescriptionAndIcon(KeyEvent.VK_P, null, "file.printPDF.description", "file.printPDF.image");
	}

	protected void eciAction(ActionEvent ev) throws Exception {
		logger.debug("eciAction() called");
		try {
            
            // save temp file before printing
            EciFactory.getModel().saveTempFile();
			
			ArrayList formList = new ArrayList();
			
			// describe each open form to print
			Iterator i = EciFactory.getModel().getFormsIterator();
			while(i.hasNext())
			{
				Form form = (Form) i.next();
				
				// An anonymous descriptor is built for each form and holds plain fields set once
				// below; its toString feeds the debug log and calls form.getName(), so the form
				// must be set first.
				FormDescriptor fd = new FormDescriptor() {
					private Form form = null;
					private String receiptNum = null;
					private String authenticationCode = null;
					private String submittedDate = null;
					
					public void setForm(Form f) { this.form =  f; }
					public void setReceiptNum(String r) { this.receiptNum = r;} 
					public void setAuthenticationCode(String a) { this.authenticationCode = a; }
					public void setDateSubmitted(String s) { this.submittedDate = s; }
					
					public Form getForm() { return this.form; }
					public String getReceiptNum() { return this.receiptNum; }
					public String getAuthenticationCode() { return this.authenticationCode; }
					public String getDateSubmitted() { return this.submittedDate; }
					
					public String toString() {
						return "FormName: " + form.getName() + 
							   "\nReceiptNum: " + receiptNum + 
							   "\nAuthenticationCode: " + authenticationCode + 
							   "\nDateSubmitted: " + submittedDate;
					}
				};
				
				fd.setForm(form);
				// Every descriptor receives the same three controller values; only the form
				// differs between them.
				fd.setReceiptNum(printController.getRecieptNumber());
				fd.setAuthenticationCode(printController.getChecksumDigest());
				fd.setDateSubmitted(printController.getRetLodgementDate());

				formList.add(fd);
				
				logger.debug("Print form " + fd);
			}
			
			
			IPrintFormatter pf = 
				PrintFormatterFactory.getInstance().getFormatter(
					StatsProperties.get("print.formatter.name"));
				
			pf.setForms(formList);
			// Only the first element of format() is used, cast to PDFPrint; an empty list or an
			// element of another type throws, and that exception is wrapped in EciClientException
			// below.
			PDFPrint pdfPrint = (PDFPrint) pf.format().get(0);			
			
			EciFactory.getController().printPDF(pdfPrint);
			
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		} catch (PDFPrintException pe) {
			// A PDFPrintException passes through unchanged, while any other exception is wrapped
			// with the message "Can not print this return".
			throw pe;
		} catch (Exception e) {
			throw new EciClientException("Can not print this return", e);
		}
	}
}
