/*
 * Supplies the print actions and the values printed with a return: its checksum, receipt number
 * and lodgement date, all read from the model that EciFactory returns at the time of the call. The
 * checksum is taken from the model when present, otherwise computed as an MD5 of the model's
 * written form.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.NullOutputStream;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.eci.client.action.FilePrintAction;
import au.gov.jalritia.stats.eci.client.action.FilePrintPDFAction;
import au.gov.jalritia.stats.eci.client.action.PrintTrusteeCertificateAction;

import java.io.OutputStreamWriter;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import javax.swing.Action;

public class EciWindowControllerPrint
{
	private Action					myFilePrintAction					= null;
	private Action					myFilePrintPDFAction				= null;
	private Action					myPrintTrusteeCertificateAction		= null;

	protected EciWindow getWindow()
	{
		return EciFactory.getWindow();
	}

	protected EciWindowModel getModel()
	{
		return EciFactory.getModel();
	}

	protected Action getFilePrintAction()
	{
		if (myFilePrintAction == null)
			myFilePrintAction = new FilePrintAction(this);
		return myFilePrintAction;
	}

	public String getChecksumDigest() throws EciClientException
	{
		// A non-empty checksum held by the model is returned as is; only an empty one leads to
		// computing the digest below.
		if (getModel().getChecksumTxt().length() > 0)
			return getModel().getChecksumTxt();

		byte[] digest = null;
		try
		{
			// The NullOutputStream discards the written bytes, so only the running MD5 over what
			// reaches the stream is kept.
			DigestOutputStream dout = new DigestOutputStream(new NullOutputStream(), MessageDigest.getInstance("MD5"));
			getModel().write(new OutputStreamWriter(dout));
			digest = dout.getMessageDigest().digest();
		}
		catch (Exception e)
		{
			// Any exception from creating the digest or writing the model is rethrown wrapped in
			// EciClientException.
			throw new EciClientException(e);
		}

		// The 16-byte MD5 result is turned into text by CryptMd5.md5ToString.
		return CryptMd5.md5ToString(digest);
	}

	public String getRecieptNumber() throws EciClientException
	{
		// The empty-string start value is always replaced by the model's value, so a null from the
		// model is returned as null.
		String recNumber = "";

		recNumber = getModel().getRetRecNum();
		
		return recNumber;
	}

	public String getRetLodgementDate() throws EciClientException
	{
		String retLodgementDate = "";

		retLodgementDate = getModel().getLodgementDate();
		
		
		return retLodgementDate;
	}

	protected Action getPrintTrusteeCertificateAction()
	{
		if (myPrintTrusteeCertificateAction == null)
			myPrintTrusteeCertificateAction = new PrintTrusteeCertificateAction();
		return myPrintTrusteeCertificateAction;
	}

	protected Action getFilePrintPDFAction()
	{
		if (myFilePrintPDFAction == null)
			myFilePrintPDFAction = new FilePrintPDFAction(this);
		return myFilePrintPDFAction;
	}

}
