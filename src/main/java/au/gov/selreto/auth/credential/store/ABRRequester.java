package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrRequester;
import au.gov.selreto.auth.cryptoOps.CredentialRequestResponse;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.RenewalException;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs credential renewals over HTTP(S). Request and response tasks share one worker thread, so
 * they run one at a time in submission order.
 */
class ABRRequester
{
	//Primary thread executor
	private ExecutorService m_thread_service = null;

    private final Logger m_logger = LoggerFactory.getLogger(ABRRequester.class);

	//We'll maintain a reference to the keystore as we need it in a few spots here
    private ABRKeyStoreImpl m_keystore = null;

	protected ABRRequester(ABRKeyStoreImpl keystore)
	{
		m_keystore = keystore;

		// Daemon workers so a pending renewal never keeps the JVM alive. The shutdown hook below
		// gives them a bounded grace period instead. The receive task waits on its own thread
		// while the post runs, so its timeout applies.
		m_thread_service = Executors.newCachedThreadPool(	new DaemonThreadFactory() );

		//Register with the JVM to shutdown the thread service if a shutdown is initiated via Runtime.exit()
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			public void run()	{
				stopForJVMShutdown();
			}
		}));
	}

	/**
	 * For asynchronous requests, normally the renewal process happens on a daemon thread so
	 * if the JVM shuts down, it will abort the remnants any outstanding request thread
	 * and potentially not complete the process. That is not ideal - we'd like it to finish.
	 * @return the timeout to use when waiting for the request/response thread to complete
	 */
	private int getRequesterShutdownDelaySeconds()
	{
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
        		"au/gov/selreto/auth/credential/store/ABRRequester.getRequesterShutdownDelaySeconds()");
        // A missing config section at any level gives 0, so the shutdown hook does not wait at
        // all.
        int delay = 0;
		try
		{
			delay = m_keystore.getConfig().getCurrent().getAbrRequester().getShutdownDelaySeconds();
		}
		catch(NullPointerException ne)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Returning 0: getRequesterShutdownDelaySeconds exception: " + ne);
		}

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRRequester.getRequesterShutdownDelaySeconds()");
        return delay;
	}

	/**
	 * This will be called by the registered hook with the JVM such that if a JVM shutdown
	 * is initiated then we'll shutdown the thread service nicely.
	 */
	private void stopForJVMShutdown()
	{
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
        		"au/gov/selreto/auth/credential/store/ABRRequester.stopForJVMShutdown()");
		// Skipped when the service is already shut down, so a second call does nothing.
		if(m_thread_service != null && !m_thread_service.isShutdown() && !m_thread_service.isTerminated())
		{
			//Shutdown by processing the rest of the jobs on the queue
			m_thread_service.shutdown();

			try
			{
				//Wait for completion with the timeout
				m_thread_service.awaitTermination(getRequesterShutdownDelaySeconds(), TimeUnit.SECONDS);
			}
			catch (InterruptedException ex)
			{
				// Restore the interrupt flag so the shutdown thread can still see it. Queued tasks
				// may be cut short at this point.
				Thread.currentThread().interrupt();
			}
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
            		"au/gov/selreto/auth/credential/store/ABRRequester.stopForJVMShutdown()");
			return;
		}
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
        		"au/gov/selreto/auth/credential/store/ABRRequester.stopForJVMShutdown()");
	}

	/**
	 * Begins a new request to cause the ABR to renew a credential. This method
	 * will be asynchronous if configured as asynchronous and synchronous if
	 * configured that way.
	 * @param cred the actual credential that should be renewed
	 * @param password the corresponding password
	 * @throws RenewalException an exception which can be used to determine further details.
	 */
	public void newRequest(ABRCredential cred, char[] password) throws RenewalException
	{
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
        		"au/gov/selreto/auth/credential/store/ABRRequester.newRequest()");
		// Only one pending renewal per credential. A second call returns quietly without throwing,
		// in both modes.
		if(cred.getABRCredentialRequest() != null)
		{
			String msg = "A renewal has already been performed for this credential and is waiting to be saved out, cannot perform another one until this request has been saved out.";
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, msg, null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
            		"au/gov/selreto/auth/credential/store/ABRRequester.newRequest()");
			return;
		}

		//Get the renewal material and save to the credential
		cred.setABRCredentialRequest(new ABRCredentialRequest(cred, password));

		//Connectivity is performed on a another thread to prevent the process from blocking on the request
		Future<byte[]> p7cresponse = sendRequest(cred, password);

		//The processing of the response will occur on another thread again after the response is received
		//This thread will wait for the response to be received for a number of seconds
		Future<Void> response = 
			receiveResponse(	m_keystore.getConfig().getCurrent().getAbrRequester().getTimeoutSeconds() * 1000, 
								cred, p7cresponse);
		
		// In asynchronous mode the method returns here and any failure is only seen inside the
		// worker task.
		if(m_keystore.getCurrentRenewalMode().equals(ABRConfig.RenewalMode.SYNCHRONOUS))
		{
			//Wait on this thread for it to finish if we're synchronous
			try
			{
				if(response == null)
				{
					//It's null therefore the credential is already being or has been renewed
					RenewalException ree = new RenewalException(
						"Credential " + cred.getAlias() + " is being or has already been renewed", null);
					
					LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger,	"Exiting with exception ",
                    		"au/gov/selreto/auth/credential/store/ABRRequester.newRequest()");
					throw ree;
				}
				//Wait for the receiverThread to finish up the process - this will prevent this
				//method from returning until the certificate renewal has taken place
				response.get();
			}
			catch (InterruptedException ie)
			{
                // The caller gets no exception here, only the restored interrupt flag. The renewal
                // may still be running.
                String msg = "Received an InterruptedException while trying to receive the Auto Renew response, propagated it";
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, msg, ie);

				//Restore the interrupt status for the caller
				Thread.currentThread().interrupt();
			}
			catch (ExecutionException ex)
			{
				if(m_keystore.getCurrentRenewalMode().equals(ABRConfig.RenewalMode.SYNCHRONOUS))
				{
					//We will only worry about this if running in synchronous mode - as
					//the above call to get() is a blocking call and if an exception occurred
					//then the renewal failed!
					RenewalException re = 
						new RenewalException("An exception occurred while performing Auto Renew", ex);
						
					LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger,	"Exiting with exception ",
                    		"au/gov/selreto/auth/credential/store/ABRRequester.newRequest()");
					throw re;
				}
				else
				{
					//In asynchronous mode we just log it!
                    String msg = "An exception occurred while performing Auto Renew";
                    LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, msg, ex);
				}
			}
		}
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
        		"au/gov/selreto/auth/credential/store/ABRRequester.newRequest()");
	}

	/**
	 * Sends the actual request
	 * @param cred the credential to be used while performing the request
	 * @param password the credential to be used while performing the request
	 * @throws RenewalException an exception which can be used to determine further details.
	 */
	private Future<byte[]> sendRequest(ABRCredential cred, char[] password) throws RenewalException
	{
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
        		"au/gov/selreto/auth/credential/store/ABRRequester.sendRequest(Lau/gov/selreto/auth/credential/store/ABRCredential;[C)Ljava/util/concurrent/Future<[B>;");
		// Throws NullPointerException if the credential has no pending request, so newRequest must
		// set it first.
		ABRHttpPost http_post = new ABRHttpPost(cred.getABRCredentialRequest().getXML());
		
		//Create the connection based on the endpoint from the keystore configuration
		http_post.setHttpPost(cred, password);
		
		//Submit the request to the thread pool which will continue on another thread after this call returns
		Future<byte[]> p7c = m_thread_service.submit(http_post);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRRequester.sendRequest(Lau/gov/selreto/auth/credential/store/ABRCredential;[C)Ljava/util/concurrent/Future<[B>;");
		return p7c;
	}

	/**
	 * Receives the actual response
	 * @param waitMaxMills how many milliseconds to wait (in total) after submitting the request
	 * @param cred the credential that the request was performed against
	 * @param p7c the future response to the request
	 */
	private Future<Void> receiveResponse(	final long waitMaxMills, 
											final ABRCredential cred, final Future<byte[]> p7c)
	{
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
        		"au/gov/selreto/auth/credential/store/ABRRequester.receiveResponse(JLau/gov/selreto/auth/credential/store/ABRCredential;Ljava/util/concurrent/Future<[B>;)Ljava/util/concurrent/Future<Ljava/lang/Void;>;");
		//Submit the task to the thread pool, the task will be to attempt 
		//to wait for the response and handle the response if it responds in time
		Future<Void> result = m_thread_service.submit(new ReceiveResponseTask(waitMaxMills, cred, p7c));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
        		"au/gov/selreto/auth/credential/store/ABRRequester.receiveResponse(JLau/gov/selreto/auth/credential/store/ABRCredential;Ljava/util/concurrent/Future<[B>;)Ljava/util/concurrent/Future<Ljava/lang/Void;>;");
		return result;
	}
	
	/**
	 * Task that sends the request to the ABR and reads back the response.
	 */
	private class ABRHttpPost implements Callable<byte[]>
	{
	    private final Logger m_logger = LoggerFactory.getLogger(ABRHttpPost.class);

	    /**
	     * Opened and written by setHttpPost on the caller thread, then read by call() on the
	     * worker. setHttpPost must therefore come before submit. A retry with proxy
	     * authentication opens and writes a new one from call() itself.
	     */
	    private URLConnection conn = null;

	    private final String m_request;
	    private ABRCredential m_credential;
	    private char[] m_password;

	    protected ABRHttpPost(String request)
		{
			m_request = request;
		}

	    protected void setHttpPost(ABRCredential cred, char[] password) throws RenewalException
		{
	        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                    "au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.setHttpPost()");
	        m_credential = cred;
	        m_password = password;

			try
			{
				AbrRequester conf = 
					m_keystore.getConfig().getCurrent().getAbrRequester();
				String ep = conf.getSendEndpoint();

                URL url = new URL(ep);
                // Only http and https endpoints are accepted. Anything else abandons the renewal
                // before a connection is created.
                if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
                {
                    RenewalException rete = new RenewalException("auto renew abandoned - request protocol was not valid - must be either http or https", null);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
                    		"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.setHttpPost()");
                    throw rete;
                }
				
				// Stays null, leaving the connection's default verifier in place, unless https is
				// used and certificate errors are configured to be ignored.
				HostnameVerifier hv = null;
				if (url.getProtocol().equals("https"))
				{
				    //If the user configured the request to ignore the certificate errors set up a
				    //hostname verifier for this connection that reports host name mismatches
				    if(m_keystore.getConfig().getCurrent().getAbrRequester().isSSLIgnoreCertificateErrors())
				    {
				        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		                //Log host name mismatches and leave the decision to the platform's default verifier
		                hv = new HostnameVerifier()
		                {
                            @Override
                            public boolean verify(String hostname, SSLSession session)
                            {
                                // Only logs a mismatch. Whether to accept the host is still
                                // decided by the platform default verifier.
                                if (hostname != null && session.getPeerHost() != null)
                                {
                                    if (!hostname.equals(session.getPeerHost()))
                                    {
                                        LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "SSL certificate and given URL host name do not match. URL Host: " + hostname + "  vs "+ session.getPeerHost());
                                    }
                                }
                                return defaultVerifier.verify(hostname, session);
                            }

		                };
				    }				    
                }

				LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "auto-renew endpoint -> ", ep);
				//Setup connection
				
				// If proxying is enabled.
				if (conf.isProxyEnabled()) 
				{
					// and Authentication is required
					if (conf.isProxyAuthenticationEnabled()) 
					{
			
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "auto-renew auth proxy enabled -> ", conf.isProxyAuthenticationEnabled());
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Domain name: ", conf.getProxyAuthenticationDomainName() + "  User name: " + conf.getProxyAuthenticationUserName());
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Proxy host: ", conf.getProxyHost() + "  on port: " + conf.getProxyPort());
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "ignoring SSL cert errors: ", conf.isSSLIgnoreCertificateErrors());
	
					}
					// and Authentication is not required or is not configured right
					else
					{
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "auto-renew proxy enabled -> ", conf.isProxyEnabled());
						LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Proxy host: ", conf.getProxyHost() + "  on port: " + conf.getProxyPort());
	
					}
				}

				conn = RenewalConnectionFactory.getInstance(conf).createURLConnection(url);
				// The custom verifier is installed only on HTTPS connections.
				if (hv != null && conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).setHostnameVerifier(hv);
				}
				
				
				conn.setDoOutput(true);
				conn.setDoInput(true);
				((HttpURLConnection)conn).setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/xml");
				LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "XML request is => " + m_request);

				//The request is sent UTF-8 encoded
				byte[] bytes_to_send = m_request.getBytes("UTF-8");

				// Writing the body opens the connection, so connection failures surface here as
				// RenewalException.
				OutputStream os = conn.getOutputStream();
				try
				{
					os.write(bytes_to_send);
				}
				finally
				{
					os.close();
				}

			}
			catch (Exception ex)
			{
				RenewalException rete = new RenewalException("auto renew error in sending request", ex);
	            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
	            		"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.setHttpPost()");
	            throw rete;
			}
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                    		"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.setHttpPost()");
		}

	    @Override
		public byte[] call() throws RenewalException
		{
	        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                    "au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = null;

			try
			{
				LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Constructing the response reader");
				LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "java.net connection timeout = " + conn.getConnectTimeout());
				LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "java.net read timeout = " + conn.getReadTimeout());
				//This call will block until a response is received (note it is being processed
				//on a separate thread already!)
				is = conn.getInputStream();
				int readCount;
				byte[] buffer = new byte[10000];

				// Reads in 10000-byte chunks until end of stream. An empty reply gives an empty
				// array.
				readCount = is.read(buffer);
				if(readCount != -1)
				{
					do
					{
						baos.write(buffer, 0, readCount);
						readCount = is.read(buffer);
						//Keep reading until the end of the stream (for large files)
					}
					while(readCount != -1);
				}

				conn.getInputStream().close();
			}
			catch (Exception ex)
			{
                String msg = "Exception while receiving ato-renewal response: ";
                LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, msg + ex);
				
				// Check to see if we were redirected or need proxy authentication
				ABRConfig config = m_keystore.getConfig();
				
				String ep = config.getCurrent().getAbrRequester().getSendEndpoint();
					
				// The endpoint string, not the connection type, decides which branch handles the
				// error.
				if (ep.startsWith("http:"))
				{
					try
					{
						int resp = ((HttpURLConnection)conn).getResponseCode();
						LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "HTTP Response Code: " + resp);

						// Over http a temporary redirect is logged before the failure is reported.
						if (resp == HttpURLConnection.HTTP_MOVED_TEMP)
							LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "auto renew response - temporary move of auto renew URL");
						
						// auth proxy required?
						if (	resp == HttpURLConnection.HTTP_PROXY_AUTH && 
								!config.getCurrent().getAbrRequester().isProxyAuthenticationEnabled())
						{
							// first pass... try again. The request is sent again from this task on a
							// new connection, so the response task still waiting for it gets the answer.
							config.getCurrent().getAbrRequester().setProxyAuthenticationEnabled(true);
							setHttpPost(m_credential, m_password);
							return call();
						}
					}
					catch (Exception ee)
					{
						RenewalException rete = new RenewalException("auto renew error in recieving resonse", ee);
			            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
			            		"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
			            throw rete;
					}
				}
                 else if (ep.startsWith("https"))
                 {
                         try
                         {
                             int resp = ((HttpsURLConnection)conn).getResponseCode();
                             LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "HTTP Response Code: " + resp);

                             // Over https a temporary redirect ends the renewal with an exception.
                             if (resp == HttpURLConnection.HTTP_MOVED_TEMP)
                                 {
                                 RenewalException rete = new RenewalException("auto renew response - temporary move of auto renew URL", null);
                                 LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
                                		 "au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
                                 throw rete;
                                 }

                             // As in the http branch, proxy auth is switched on and the request
                             // sent again only when it was not already enabled.
                             if (resp == HttpURLConnection.HTTP_PROXY_AUTH &&
                                     !config.getCurrent().getAbrRequester().isProxyAuthenticationEnabled())
                                {
                                // auth proxy required?
                                config.getCurrent().getAbrRequester().setProxyAuthenticationEnabled(true);
                                     setHttpPost(m_credential, m_password);
                                     return call();
                                 }
                         }
                         catch (Exception ee)
                         {
                             RenewalException rete = new RenewalException("auto renew error in recieving response", ee);
                             LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
                            		 "au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
                             throw rete;
                         }
                     }
				RenewalException rete = new RenewalException("auto renew error in receiving response", ex);
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
						"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
				throw rete;
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException ignored)
					{
					}
				}
				((HttpURLConnection)conn).disconnect();
			}

			byte[] p7c = baos.toByteArray();
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                    		"au/gov/selreto/auth/credential/store/ABRRequester$ABRHttpPost.call()");
			return p7c;
		}
	}

	/**
	 * Runs on an independent thread to receive the response and process it
	 * for renewal. This is separated from the connection request above simply to 
	 * simplify the logic a touch and to support a separate timeout in between the
	 * initial request and the response.
	 */
	private class ReceiveResponseTask implements Callable<Void>
	{
		final long m_timeout;
		final Future<byte[]> m_p7c;
		final ABRCredential m_cred;
		
		ReceiveResponseTask(final long timeout, final ABRCredential cred, final Future<byte[]> p7c)
		{
			m_timeout = timeout;
			m_cred = cred;
			m_p7c = p7c;
		}

		@Override
		public Void call() throws Exception
		{

			try
			{

				LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "ABRRequester timeout = " + m_timeout + "ms");
				// Waits at most m_timeout ms for the post task's bytes. A failure in that task
				// arrives as ExecutionException.
				byte[] p7central = m_p7c.get(m_timeout, TimeUnit.MILLISECONDS);
				CredentialRequestResponse resp = new CredentialRequestResponse(p7central);

				/* Note that the ABR response may be good XML but may have an error message embedded inside preventing it
				 * from returning its private key. If this occurs then the following call to processResponse that checks for this
				 * will handle the response and ensuing error appropriately. 
				 */
				resp.processResponse();

				/* The private key is stored as part of the request process so it will exist on m_cred if
				 * an error has not occurred.
				 */
				if(m_cred.getABRCredentialRequest().getRequestPrivateKey() != null)
				{
					m_cred.getABRCredentialRequest().processResponse(resp);

					if(m_cred.getABRCredentialRequest().getRenewedCredential() == null)
					{
						String msg = "An error has occurred in ABRRequestor.newRequest, the renewed credential was not created";
						throw new RenewalException(msg, null);
					}
					
					//When the keystore is configured for asynchronous renewal the result is persisted
					//immediately so the credential gets updated without the client having to call save
					//on the keystore.
					if(m_keystore.getCurrentRenewalMode().equals(ABRConfig.RenewalMode.ASYNCHRONOUS))
					{
						//Do the save - this is being done on a separate thread after all so it's
						//not a big deal that it would be running automatically in the background
						m_keystore.autoRenewSave();
					}
				}
				else
				{
					throw new RenewalException(	"An error has occurred in ABRRequestor.newRequest, the auto "
							+ "renew response or new private key was empty, process aborted", null);
				}
			}
			catch (KeyStoreWriteException ksre)
			{
				throw new RenewalException(	"receiveResponse error in auto renew, could not write the "
						+ "keystore", ksre);
			}
			catch (InterruptedException ie)
			{
				throw new RenewalException(	"receiveResponse error in auto renew, InterruptedException "
						+ "in ReceiveResponseThread", ie);
			}
			catch (TimeoutException te)
			{
				throw new RenewalException(	"receiveResponse error in auto renew, timeout exception while getting "
						+ "the future response", te);
			}
			catch (ExecutionException ee)
			{
				throw new RenewalException(	"receiveResponse error in auto renew, timeout exception while getting "
						+ "the future response", ee);
			}
			
			return null;
		}
	}
	
}
