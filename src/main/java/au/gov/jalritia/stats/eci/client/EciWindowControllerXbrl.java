/*
 * Lazily creates and caches the XBRL and SBR file actions: single and batch imports, opening a
 * return, importing a form and exporting. Each getter builds its action with no arguments on first
 * call and returns that same instance afterwards, so none of these actions gets a reference to
 * this controller, the window or the model from here. The getWindow and getModel methods fetch the
 * current objects from EciFactory on each call rather than holding them.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.eci.client.action.xbrl.BatchSBRImportAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.BatchXBRLImportAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBRExportAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBRImportFormAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBROpenReturnAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.XBRLImportAction;

import javax.swing.Action;

public class EciWindowControllerXbrl
{
	/**
	 * Backs getFileBatchImportAction, which caches a BatchXBRLImportAction; the SBR batch import
	 * has its own field below.
	 */
	private Action					myFileBatchImportAction				= null;
	private Action					myFileBatchSBRImportAction			= null;
	private Action					myFileXBRLImportAction				= null;
	private Action					myFileSBROpenAction					= null;
	private Action					myFileSBRImportFormAction			= null;
	private Action					myFileSBRExportAction				= null;
	
	protected EciWindow getWindow()
	{
		return EciFactory.getWindow();
	}

	protected EciWindowModel getModel()
	{
		return EciFactory.getModel();
	}

	/**
	 * Single-file XBRL import, kept apart from the batch XBRL import cached in
	 * myFileBatchImportAction.
	 */
	protected Action getFileXBRLImportAction()
	{
		if (myFileXBRLImportAction == null)
			myFileXBRLImportAction = new XBRLImportAction();
		return myFileXBRLImportAction;
	}

	protected Action getFileSBROpenAction()
	{
		if (myFileSBROpenAction == null)
			myFileSBROpenAction = new SBROpenReturnAction();
		return myFileSBROpenAction;
	}

	protected Action getFileSBRImportFormAction()
	{
		if (myFileSBRImportFormAction == null)
			myFileSBRImportFormAction = new SBRImportFormAction();
		return myFileSBRImportFormAction;
	}

	protected Action getFileBatchImportAction()
	{
		if (myFileBatchImportAction == null)
			myFileBatchImportAction = new BatchXBRLImportAction();
		return myFileBatchImportAction;
	}

	protected Action getFileBatchSBRImportAction()
	{
		if (myFileBatchSBRImportAction == null)
			myFileBatchSBRImportAction = new BatchSBRImportAction();
		return myFileBatchSBRImportAction;
	}
	

	protected Action getFileSBRExportAction()
	{
		if (myFileSBRExportAction == null)
			myFileSBRExportAction = new SBRExportAction();
		return myFileSBRExportAction;
	}
}
