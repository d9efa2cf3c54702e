package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.action.DownloadPreviouslySubmittedReturnAction;
import au.gov.jalritia.stats.eci.client.action.InternalPackageLodgementNotesAction;
import au.gov.jalritia.stats.eci.client.action.NotesAction;
import au.gov.jalritia.stats.eci.client.action.RequestBlankFormsAction;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EciWindowControllerForms
{
	private final StatsProperties myProps;
	
	private Action										myDownloadPreviouslySubmittedReturnAction	= null;
	public static final Calendar						mostRecentRequestIdentifier					= Calendar.getInstance();
	private Action										myRequestBlankFormsAction					= null;
	private Action										myNotesAction								= null;
	private Action										myInternalPackageLodgementNotesAction		= null;
	private DateFormat									myDateFormat								= null;
	
    public EciWindowControllerForms(){	
    	myProps = StatsProperties.getInstance();
    }
    
	protected EciWindow getWindow()
	{
		return EciFactory.getWindow();
	}

	protected EciWindowModel getModel()
	{
		return EciFactory.getModel();
	}

	protected Action getRequestBlankFormsAction()
	{
		if (myRequestBlankFormsAction == null)
			myRequestBlankFormsAction = new RequestBlankFormsAction(this);
		return myRequestBlankFormsAction;
	}

	protected Action getDownloadPreviouslySubmittedReturnAction()
	{
		if (myDownloadPreviouslySubmittedReturnAction == null)
			myDownloadPreviouslySubmittedReturnAction = new DownloadPreviouslySubmittedReturnAction(this);
		return myDownloadPreviouslySubmittedReturnAction;
	}
	

	Action getNotesAction()
	{
		if (myNotesAction == null)
			myNotesAction = new NotesAction(this);
		return myNotesAction;
	}

	
	Action getInternalPackageLodgementNotesAction()
	{
		if (myInternalPackageLodgementNotesAction == null)
			myInternalPackageLodgementNotesAction = new InternalPackageLodgementNotesAction(this);
		return myInternalPackageLodgementNotesAction;
	}
	
	public DateFormat getDateFormat()
	{
		if (myDateFormat == null)
			myDateFormat = new SimpleDateFormat("d-M-yyyy H:mm");
		return myDateFormat;
	}
	
	public void handleImcompatibleForm(String abn,  FormD2aNotCompatibleException efe, ProgressListener progressListener) throws Exception{
		
		// get D2A upgrade file
        UpgradeDownloader upgradeDownloader = new UpgradeDownloader(myProps);
        upgradeDownloader.rD2AURL = new URL(efe.getD2AURL());
        
        // define our options
	    Object[] options = { "Yes", "No"};
	    
	    // ask a confirmation question
	    int iResult = JOptionPane.showOptionDialog(getWindow(), efe.getMessage() + " Do you want to upgrade your D2A now?", "Confirmation",
	        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		progressListener.setPercentComplete(60);
		switch (iResult)
		{
		case 0:
			{
				File tempFile = new File(System.getProperty("user.dir") + File.separator + myProps.getProperty("upgrade.downloader.upgrade.installer", "D2A_Upgrade.zip"));
				progressListener.setDescription("Downloading latest D2A upgrade installer to " + tempFile.getAbsolutePath());
				upgradeDownloader.downloadDirectly(tempFile);
				progressListener.setPercentComplete(100);
				String[] args = {tempFile.getAbsolutePath()};
				progressListener.setDescription("");
				progressListener.setDescription("Executing the D2A upgrade : " + args[0]);
				if (tempFile.getName().toLowerCase().endsWith(".zip"))
					Desktop.getDesktop().open(tempFile);
				else
					Runtime.getRuntime().exec(args);
				System.exit(0);
				break;
			}
			
		default:
			progressListener.setPercentComplete(100);
			break;
		}
	}
	
	public void getDataChoices(HashMap<String,String> formMap, ArrayList<String>  formMapList, Element element)
			throws EciClientException
	{
		String retSubId    = element.getAttribute("retSubId") ;
		String retRevisionNum  = element.getAttribute("retRevisionNum") ;
		
		String frmSetId = element.getAttribute("frmSetId");
		String frmRevisionNum = element.getAttribute("frmRevisionNum");
		
		// If the user has selected a fully identified node (form, level 4 on return tree)
		// then just return that form
		if (StringUtils.isNotEmpty(frmSetId) && StringUtils .isNotEmpty(frmRevisionNum))
		{
			formMap.put(frmSetId, frmRevisionNum);
			formMapList.add(frmSetId);
		}
		else
		{
			// Only a return Submission ID has been selected
			if (StringUtils .isNotEmpty(retSubId))
			{
				if (StringUtils .isNotEmpty(retRevisionNum))
				{
					// This is an non current DRN so get all avalaible form IDs
					// and thier relative revisions
					getAvailableForms(retSubId, retRevisionNum, formMap, formMapList, element);
				}
				else
				{
					// This is a current DRN then we need to get each
					// form id's latest revision number
					getLatestForms(retSubId, formMap, formMapList, element);
				}
				
				if (LogMgr.isDebugEnabled())
				{
					Iterator<String>  it = formMap.keySet().iterator();

					LogMgr.logDebug("getData - formList:");
					// get forms for this node
					while (it.hasNext())
					{

						Object id = it.next() ;
						Object rev = formMap.get(id);

						LogMgr.logDebug("get data request for form_set_id = " + id + ", " + "form_revision_num = " + rev) ;
					}
				}

				
			}
			else
			{
				throw new EciClientException(" Invalid Return Tree Node selected!");
			}
		}

	}


	/**
	 * A nominated DRN has been selected, collect every downloadable form of the given return element
	 *  with its revision number<br>
	 *  @param retSubId    the nominated return's id
	 *  @param retRevisionNum the nominated return's revision number
	 *  @param formMap containing form IDs and their revision numbers
	 *  @param formMapList list of formSetIDs
	 *  @param eleRet the 'return' element to look through for all forms
	 *  @throws EciClientException
	 */

	private void getAvailableForms(String retSubId, String retRevisionNum,
			HashMap<String, String> formMap, ArrayList<String>  formMapList, Element eleRet) throws EciClientException
	{
		Element eleForm;
		
		if (eleRet == null)
			throw new EciClientException(" Can't find selected return");

		NodeList formList = eleRet.getElementsByTagName("form");
		if (formList != null)
		{
			for (int i = 0; i < formList.getLength(); i++)
			{
				eleForm = (Element) formList.item(i);

				String formSetId = eleForm.getAttribute("frmSetId");
				String formRevNum = eleForm.getAttribute("frmRevisionNum");
				boolean isDownloadable = "Y".equals(eleForm.getAttribute("downloadAvail"));

				if (isDownloadable)
				{
					// put in map
					formMap.put(formSetId, formRevNum);
					// put id in list
					formMapList.add(formSetId);
				}
			}
		}
	}

	/**
	 * A nominated parent return has been selected, go through all its forms<br>
	 *  and keep the maximum revision number found for each formID<br>
	 *  i.e this code gets the latest forms<br>
	 *  @param retSubId    the curent return's id
	 *  @param formMap containing unique form IDs and their max revision numbers
	 *  @param formMapList list of unique formSetIDs
	 *  @param eleRet the 'return' element to look through for all searchable forms
	 *  @throws EciClientException
	 */

	private void getLatestForms(String retSubId,
			HashMap<String, String> formMap, ArrayList<String>  formMapList, Element eleRet) throws EciClientException
	{
		Element eleForm;
		
		if (eleRet == null)
			throw new EciClientException(" Can't find selected return");

		// get forms for this node
		NodeList formList = eleRet.getElementsByTagName("form");
		
		if (formList != null)
		{
			for (int i = 0; i < formList.getLength(); i++)
			{
				eleForm = (Element) formList.item(i);

				String formSetId = eleForm.getAttribute("frmSetId");
				String formRevNum = eleForm.getAttribute("frmRevisionNum");
				boolean isDownloadable = "Y".equals(eleForm.getAttribute("downloadAvail"));
				
				String existing = formMap.get(formSetId);
				
				try
				{
					if (existing == null || Long.parseLong(existing) < Long.parseLong(formRevNum)){
						if (isDownloadable)
						{
							formMap.put(formSetId, formRevNum);

							if (!formMapList.contains(formSetId))
							{
								formMapList.add(formSetId);
							}
						}
					}
				}
				catch (NumberFormatException nfe)
				{
					throw new EciClientException("Invalid format for revision number");
				}
			}
		}
	}
	
}
