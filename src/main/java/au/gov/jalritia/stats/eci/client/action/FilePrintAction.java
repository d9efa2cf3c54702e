/*
 * Prints every open form as one paged job through java.awt.print. eciAction saves a temp file and
 * builds a ComposePageable from the model's forms, with a configurable header and page numbering.
 * It switches each form into print mode only for the duration of job.print(). The footer shows an
 * authentication code plus receipt and lodgement details from the print controller. If the
 * return's checksum now differs from the one recorded when it was opened, the latest checksum is
 * shown instead and the receipt and date details are dropped.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.ComposePageable;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowControllerPrint;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class FilePrintAction extends EciAction {

	private static final Logger logger =
		Logger.getLogger(FilePrintAction.class.getName());
		
	/**
	 * Supplies the stored checksum digest, receipt number and lodgement date used in the footers.
	 */
	private EciWindowControllerPrint printController;
		

	public FilePrintAction(EciWindowControllerPrint printController) {
		super(
			StatsProperties.get("file.print.text", "Print..."),
			EciFactory.getWindow());
		this.printController = printController;
		addDescriptionAndIcon(KeyEvent.VK_P, null, "file.print.description", "file.print.image");
	}

	/* (non-Javadoc)
	 * @see au.gov.jalritia.stats.eci.client.EciAction#eciAction(java.awt.event.ActionEvent)
	 */
	protected void eciAction(ActionEvent ev) throws Exception {
		logger.debug("eciAction() called");
		try {
            
            // save temp file before printing
            EciFactory.getModel().saveTempFile();
            
            
			PrinterJob job = PrinterJob.getPrinterJob();
			PageFormat portrait = job.defaultPage();
			Pageable page = createPageable(portrait);
			job.setPageable(page);
			// printDialog returns false when the user cancels; nothing is printed then, and the
			// forms never enter print mode.
			if (job.printDialog()) {
				try {
					prepareForPrinting(true);
					job.print();
				} finally {
					// This runs in finally, so the forms leave print mode even when job.print
					// throws.
					prepareForPrinting(false);
				}
			}			
			
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		}
	}


	/**
	 * Toggles print mode on each form in model order; a FormException from one form stops the loop
	 * and leaves the later forms as they were.
	 */
	private void prepareForPrinting(boolean printing) throws FormException
	{
		Iterator<Form> formIterator = EciFactory.getModel().getFormsIterator();
		while (formIterator.hasNext())
		{
			Form form = formIterator.next();
			form.prepareForPrinting(printing);
		}
	}
	
	private Pageable createPageable(PageFormat portrait)
		throws EciClientException
	{
		ComposePageable cp = new ComposePageable();
		
		// do page numbering
		cp.setControlsPageNumbering(true);
		
		
		
		// add the pages to print
		Iterator i = EciFactory.getModel().getFormsIterator();
		while(i.hasNext())
		{
			Form form = (Form) i.next();
			cp.add(form.getPageable(portrait));		
		}
		 
		// add section header to all pages if specified in stats.properties
		String header = StatsProperties.get("print.page.header.text", "<form_code>: <form_name>");
		// An empty print.page.header.text property suppresses the centre header; the default value
		// uses the <form_code> and <form_name> tokens.
		if (header.length() > 0)
			cp.addCenterHeader(header);

		
		// add page numbering to the header of all pages
		String page = StatsProperties.get("print.page.footer.text", "Page <page_number> of <page_count>");
		cp.addRightHeader(page);

		// add section footer to all pages
		String checksumDigit = printController.getChecksumDigest();
		String chckSum = checksumDigit;
		String printDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa").format(new Date());
		String receiptNum = printController.getRecieptNumber();
		String retLodgementDate = printController.getRetLodgementDate();
		
		String packageReceiptNum = EciFactory.getModel().getPackageReceiptNum();
		String packageLodgementDate = EciFactory.getModel().getPackageLodgementDate();
		String packageRevisionType = EciFactory.getModel().getPackageRevisionType();
		try{
		// Recomputes the checksum from a fresh document of the current model; any failure aborts
		// printing with an IllegalStateException that carries the cause.
		ReturnChecksumUtil.getInstance().setLatestChecksum(EciFactory.getModel().createDocument());
		}
		catch(Exception e)
		{
			logger.error("Unable to calculate the latest return checksum", e);
			throw new IllegalStateException("Unable to calculate the latest return checksum", e);
		}
		String latestChecksum = ReturnChecksumUtil.getInstance().getLatestChecksum();
		
		logger.debug("original checksum : "+ReturnChecksumUtil.getInstance().getInitializedChecksum());
		logger.debug("latest checksum : "+latestChecksum);
		// If isReturnChanged reports a difference, the latest checksum replaces the stored digest.
		// The receipt number, both lodgement dates and the revision type are cleared, so only the
		// authentication code and the print time reach the footer.
		if(ReturnChecksumUtil.getInstance().isReturnChanged(latestChecksum))
		{
			chckSum = latestChecksum;
			receiptNum = "";
			retLodgementDate = "";
			packageLodgementDate = "";
			packageRevisionType = "";
		}
		if ( chckSum.length() > 0)
		{
			cp.addLeftFooter("Authentication Code: " + chckSum);
		}
		
		// The receipt footer is chosen three ways. With a package id and revision type F, both the
		// package and the return receipt numbers are shown. With a package id and any other or
		// null type, a reference number is shown. With no package id, a plain receipt number is
		// shown. For example, a package id with type F and receipt R1 prints "Return receipt
		// number: R1" under the package line.
		if (receiptNum.length() > 0)
		{
			String packageId = EciFactory.getModel().getMyReturnPackageId();
			if ( packageId != null && packageId.length() != 0 )
			{
				if ( packageRevisionType != null && packageRevisionType.length() != 0 && 
					 packageRevisionType.equals("F") )
				{
					if (packageRevisionType.equals("F"))
					{
						cp.addLeftFooter("Return package receipt number: " + packageReceiptNum);
						cp.addLeftFooter("Return receipt number: " + receiptNum);
					}
				}
				else
				{
					cp.addLeftFooter("Reference number: " + receiptNum);
				}
			}
			else
			{
				cp.addLeftFooter("Receipt number: " + receiptNum);
			}
		}
		
		//Add the timestamp of the printing
		cp.addRightFooter("Printed: " + printDate);
		
		// The lodgement footer follows the same three-way choice, using the package lodgement date
		// when the type is F.
		if (retLodgementDate.length() > 0){
			String packageId = EciFactory.getModel().getMyReturnPackageId();
			if ( packageId != null && packageId.length() != 0 )
			{
				if ( packageRevisionType != null && packageRevisionType.length() != 0 && 
					 packageRevisionType.equals("F") )
				{
					if (packageRevisionType.equals("F"))
					{
						cp.addRightFooter("Return package submitted: " + packageLodgementDate);	
					}
				}
				else
				{
					cp.addRightFooter("Return saved at APRA: " + retLodgementDate);
				}
			}
			else
			{
				cp.addRightFooter("Return submitted: " + retLodgementDate);
			}
		}

		// The page count is filled in only after every form's pages have been added, so
		// <page_count> counts the whole document.
		cp.addTokenReplacement("<page_count>", Integer.toString(cp.getNumberOfPages()));		
		return cp;
	}
}
