/*
 * Builds and caches the Swing actions for password change, keystore update, certificate requests,
 * import and type selection, file submission, and the save-draft, validate and finalise package
 * steps. Each getter creates its action on first call and returns that same instance afterwards,
 * so all components bound to it share one object and its enabled state. The window and model are
 * not held here; they are fetched from EciFactory on every call. A progress-dialog flag is stored
 * for callers to set and read.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.eci.client.action.ChangePasswordAction;
import au.gov.jalritia.stats.eci.client.action.FileSubmitAction;
import au.gov.jalritia.stats.eci.client.action.GenerateCertificateRequestAction;
import au.gov.jalritia.stats.eci.client.action.ImportCertificateAction;
import au.gov.jalritia.stats.eci.client.action.SelectCertificateTypeAction;
import au.gov.jalritia.stats.eci.client.action.UpdateKeystoreAction;
import au.gov.jalritia.stats.service.impl.FinalisePackageMonitoredAction;
import au.gov.jalritia.stats.service.impl.SaveDraftMonitoredAction;
import au.gov.jalritia.stats.service.impl.ValidateReturnPackageMonitoredAction;

import javax.swing.Action;

public class EciWindowControllerCrypt
{
	private Action					mySaveDraftAction					= null;
	private Action					myValidateReturnPackageAction		= null;
	private Action					myFinalisePackageAction				= null;
	/**
	 * Package access, unlike the other fields, so classes in this package can read or replace it
	 * without going through getChangePasswordAction.
	 */
	Action							myChangePasswordAction				= null;
	private Action					myGenerateCertificateRequestAction	= null;
	private Action					myFileSubmitAction					= null;
	/**
	 * Typed as MonitorAction, which requires UpdateKeystoreAction to be one; the getter still
	 * hands it out as a plain Action.
	 */
	private MonitorAction			myUpdateKeystoreAction				= null;
	private Action					myImportCertificateAction			= null;
	
	protected MonitorAction			mySubmitMonitoredAction				= null;
	/**
	 * Starts false and is only stored here, so it stays accurate only if whoever opens or closes
	 * the progress dialog calls the setter.
	 */
	private boolean myIsProgressDialogOpen = false;
	private SelectCertificateTypeAction mySelectCertificateTypeAction;

	public EciWindow getWindow()
	{
		return EciFactory.getWindow();
	}

	protected EciWindowModel getModel()
	{
		return EciFactory.getModel();
	}

	/**
	 * These certificate and password actions receive this controller, whereas the package actions
	 * below receive the window instead.
	 */
	public Action getChangePasswordAction()
	{
		if (myChangePasswordAction == null)
			myChangePasswordAction = new ChangePasswordAction(this);
		return myChangePasswordAction;
	}

	public Action getUpdateKeystoreAction()
	{
		if (myUpdateKeystoreAction == null)
			myUpdateKeystoreAction = new UpdateKeystoreAction(this);
		return myUpdateKeystoreAction;
	}

	protected Action getPackageSaveDraftAction()
	{
		if (mySaveDraftAction == null)
		{
			// The window is looked up once, at first creation, and passed to the constructor;
			// later calls return the cached action without asking the factory again.
			SaveDraftMonitoredAction saveDraftMonitoredAction = new SaveDraftMonitoredAction(getWindow());
			mySaveDraftAction = saveDraftMonitoredAction;
		}
		return mySaveDraftAction;
	}


	protected Action getPackageValidateReturnPackageAction()
	{
		if (myValidateReturnPackageAction == null)
		{
			ValidateReturnPackageMonitoredAction vrpma = new ValidateReturnPackageMonitoredAction(getWindow());
			myValidateReturnPackageAction = vrpma;
		}
		return myValidateReturnPackageAction;
	}

	protected Action getFinaliseReturnPackageAction()
	{
		if (myFinalisePackageAction == null)
		{
			FinalisePackageMonitoredAction fpma = new FinalisePackageMonitoredAction(getWindow());
			myFinalisePackageAction = fpma;
		}
		return myFinalisePackageAction;
	}

	public Action getFileSubmitAction()
	{
		if (myFileSubmitAction == null)
		{
			// Built with no reference to this controller or the window.
			myFileSubmitAction = new FileSubmitAction();
		}
		return myFileSubmitAction;
	}

	public boolean isMyIsProgressDialogOpen() {
		return myIsProgressDialogOpen;
	}

	public void setMyIsProgressDialogOpen(boolean myIsProgressDialogOpen) {
		this.myIsProgressDialogOpen = myIsProgressDialogOpen;
	}

	public Action getGenerateCertificateRequestAction()
	{
		if (myGenerateCertificateRequestAction == null)
		{
			myGenerateCertificateRequestAction = new GenerateCertificateRequestAction(this);
		}
		return myGenerateCertificateRequestAction;
	}


	public Action getImportCertificateAction()
	{
		if (myImportCertificateAction == null)
		{
			myImportCertificateAction = new ImportCertificateAction(this);
		}
		return myImportCertificateAction;
	}
	
	/**
	 * The field keeps the concrete SelectCertificateTypeAction type, but callers get it only as an
	 * Action.
	 */
	public Action getSelectCertificateTypeAction() {
		if (mySelectCertificateTypeAction == null) {
			mySelectCertificateTypeAction = new SelectCertificateTypeAction(this);
		}
		return mySelectCertificateTypeAction;
	}
}
