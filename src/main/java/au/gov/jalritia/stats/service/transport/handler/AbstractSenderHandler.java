package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.crypt.AuskeyHelper;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.SenderHandler;

/**
 * This is an abstract class that all the subsequent Sender Handlers are derived from.
 * This will perform the mundane tasks involved in a SenderHandler 
 */
public abstract class AbstractSenderHandler implements SenderHandler {
	
	/**
	 * Adds the optional Auskey metadata, then performs the actual send
	 */
	@Override
	public void doDecoratedSend(Sender sender) throws Exception{
		// Decoration runs first, so the Auskey metadata is already on the sender before any
		// subclass puts its own data and closes the sender in doSend.
		addOptionalAuskeyMetadata(sender);
		doSend(sender);
	}

	/**
	 * Overriding class need to implement the real send of data to the server/ endpoint
	 */
	public abstract void doSend(Sender sender) throws Exception;

	
	/**
	 * Adds in the Auskey metadata to any outgoing calls to the ECI
	 * 
	 * @throws StatsException
	 */
	private void addOptionalAuskeyMetadata(Sender sender) throws StatsException  { 
		// When the option is off, the sender is passed on unchanged.
		if ( OptionsModel.getInstance().isAuskeyEnabled() ) {
			AuskeyHelper.decorateSenderForAuskey(sender);
		}
	}
}
