/*
 * Supplies proxy credentials for Java's network authentication by asking the user through an
 * AuthenticationDialog. The prompt is a configurable HTML text plus any prompt sent by the
 * requesting server. The dialog is prefilled with the previous entry. Cancelling or any failure is
 * logged and yields null, which the java.net Authenticator contract treats as no credentials
 * available.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.AuthenticationDialog;
import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.apache.log4j.Logger;

public class HttpAuthenticator extends Authenticator {
  private final static Logger logger = Logger.getLogger(HttpAuthenticator.class);
  
  /**
   * Kept between calls so a repeated request starts from the last entry; both stay null until a
   * dialog has completed once.
   */
  private String myPrevUsername = null;
  private char[] myPrevPassword = null;
  
  @Override
  protected PasswordAuthentication getPasswordAuthentication() 
  {
    logger.debug("Password Authentication");
    
    try {
      String prompt = StatsProperties.getInstance().getProperty("authentication.http.description",
          "<html><font face=\"dialog\" size=-1>Please enter the username and " +
          "password you use with your HTTP Proxy Server. Please contact your " +
          "System Administrator if you don't know what to enter. ");
      
      String fromServer = getRequestingPrompt();
      
      if (fromServer != null && fromServer.length() > 0)
      {
        prompt+=fromServer;
      }
      
      AuthenticationDialog d = new AuthenticationDialog(prompt, myPrevUsername, myPrevPassword, EciFactory.getWindow());
      d.setTitle(StatsProperties.get("authentication.http.dialog.title", "HTTP Authentication"));
      // Width and height are read as strings; a non-numeric value throws NumberFormatException,
      // which the general catch logs before null is returned.
      d.showDialog(
          Integer.parseInt(StatsProperties.getInstance().getProperty("authentication.http.dialog.width", "270")), 
          Integer.parseInt(StatsProperties.get("authentication.http.dialog.height", "180")));
      myPrevUsername = d.getUsername();
      myPrevPassword = d.getPassword();
      return new PasswordAuthentication(myPrevUsername, myPrevPassword);
    }
    catch (CancelledException e) {
      logger.debug("Operation cancelled.", e);
    }
    catch (Exception e) {
      logger.error("Fail AuthenticationDialog.", e);
    }
      
    return null;
  }
}
