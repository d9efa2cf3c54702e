/*
 * Supplies mail server credentials to JavaMail through an AuthenticationDialog, sharing cancel and
 * skip state with the caller through an AuthenticationCancelled object. While the cancelled flag
 * is set, calls return null without prompting. When the skip flag is set and a username and
 * password are cached, the cached pair is returned without a dialog.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.AuthenticationDialog;
import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.service.transport.AuthenticationCancelled;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.log4j.Logger;

/**
 * Real work on extracting username/password from user done here. A pop up
 * dialog window is displayed.
 */
public class SMTPAuthenticator extends Authenticator 
{
  private final static Logger logger = Logger.getLogger(HttpAuthenticator.class);
  
  private String myPrevUsername = null;
  private char[] myPrevPassword = null;
  private AuthenticationCancelled myAuthenticationCancelled;

  public SMTPAuthenticator(AuthenticationCancelled authenticationCancelled)
  {
    myAuthenticationCancelled = authenticationCancelled;
  }

  protected PasswordAuthentication getPasswordAuthentication() 
  {    
    logger.debug("getPasswordAuthentication() called");
    
    PasswordAuthentication ret = null;
    
    if (!myAuthenticationCancelled.getAuthenticationCancelled())
    {
      try 
      {
      	// If skip is on we can just return the previous username and
      	// password, which should be cached.
        if (!myAuthenticationCancelled.getSkipNextSMTPAuthenticationDialog() ||
            myPrevUsername == null || myPrevPassword == null)
        {
          String prompt = StatsProperties.getInstance().getProperty("authentication.mail.description", 
              "<html><font face=\"dialog\" size=-1>Please enter the username and " +
              "password you use with your Mail Server. Please contact your " + 
              "System Administrator if you don't know what to enter. ");
          
          String fromServer = getRequestingPrompt();
          
          if (fromServer != null && fromServer.length() > 0)
          {
            prompt+=fromServer;
          }
          
          AuthenticationDialog d = new AuthenticationDialog(prompt, myPrevUsername, myPrevPassword, null);
          d.setTitle(StatsProperties.get("authentication.mail.dialog.title", "Mail Authentication"));
          d.showDialog(
              Integer.parseInt(
                  StatsProperties.getInstance().getProperty("authentication.mail.dialog.width", "250")), 
              Integer.parseInt(
                  StatsProperties.getInstance().getProperty("authentication.mail.dialog.height", "160")));
          myPrevUsername = d.getUsername();
          myPrevPassword = d.getPassword();
        }
        
      	// Reached after a dialog and on the skip path alike; the char array becomes a String
      	// because the javax.mail PasswordAuthentication takes the password as a String.
      	ret = new PasswordAuthentication(myPrevUsername, new String(myPrevPassword));
      }
      catch (CancelledException e)
      {
        logger.debug("Operation has been cancelled.", e);
      }
      catch (Exception e)
      {
        logger.error("Can't create AuthenticationDialog.", e);
      }
      
      // Skip covers one request only, so it is reset whether the attempt succeeded, was cancelled
      // or failed.
      myAuthenticationCancelled.setSkipNextSMTPAuthenticationDialog(false);
      
      // A cancel or any failure leaves ret null, which marks authentication as cancelled so that
      // later calls return null at once; a success clears the flag.
      myAuthenticationCancelled.setAuthenticationCancelled(ret == null);
    }
      
    return ret;
  }
}
