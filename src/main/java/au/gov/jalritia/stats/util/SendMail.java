package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.jalritia.stats.StatsException;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends one message using the mail settings in D2aServerProperties. Address strings are lists
 * split on commas or semicolons.
 */
public class SendMail {
	/** The logger */
	private static final Logger log = Logger.getLogger(SendMail.class.getName());
	/** The session */
	private Session mailSession_ = null;
	/** The d2a server properties */
	private D2aServerProperties d2aServerProperties = null;
	/** The content type */
	private String bodyContentType_ = "text/plain";
	/** The body of this message */
	private String body_;
	/** The from address */
	private String from_;
	/** The to address */
	private String to_;
	/** The subject of this message */
	private String subject_;
	
	/**
	 * Creates a new instance of SendMail
	 */
	public SendMail() {
	}
	
	/** Parameterized constructor
	 *
	 * @param   props     The d2a server properties
	 * @param   to        The to address
	 * @param   from      The from address 
	 * @param   subject   The mail subject
	 * @param   body      The mail body
	 */
	public SendMail (D2aServerProperties props, String to,
				String from, String subject, String body) {
		// Defaults the body content type to text/plain.
		this(props,to, from, subject, body, "text/plain");
	}
	
	/** Parameterized constructor
	 *
	 * @param   props     The d2a server properties
	 * @param   to        The to address
	 * @param   from      The from address 
	 * @param   subject   The mail subject
	 * @param   body      The mail body
	 */	
	public SendMail (D2aServerProperties props, String to,
				String from, String subject, String body, String bodyContentType) {
		d2aServerProperties = props;
		to_=to;
		from_=from;
		subject_=subject;
		body_=body;
		bodyContentType_=bodyContentType;
	}
	
	/** Accessor method for the message body
	 *
	 * @return Current email message body
	 */
	public String getBody() {
		return body_;
	}
	
	
	/** Accessor method for the message content type
	 *
	 * @return The content type
	 */
	public String getContentType() {
		return bodyContentType_;
	}
	
	/** Accessor method for message from address
	 *
	 * @return  The from address
	 */
	public String getFrom() {
		return from_;
	}
	
	/** Accessor method for the message subject
	 *
	 * @return   The subject
	 */
	public String getSubject() {
		return subject_;
	}
	
	/** Accessor method for the to address
	 *
	 * @return   The to address
	 */
	public String getTo() {
		return to_;
	}
	
	/** Mutator method for the message body
	 *
	 * @param   newBody   The new body
	 */
	public void setBody(String newBody) {
		body_ = newBody;
	}
	
	/** Mutator method for the message body type
	 *
	 * @param   newContentType   The new content type to set
	 */
	public void setContentType(String newContentType) {
		bodyContentType_ = newContentType;
	}
	
	/** Mutator method for the message from address
	 *
	 * @param   newFrom   The new from address to set
	 */
	public void setFrom(String newFrom) {
		from_ = newFrom;
	}
	
	/** Mutator method for the subject
	 *
	 * @param   newSubject   The new subject to set
	 */
	public void setSubject(String newSubject) {
		subject_ = newSubject;
	}
	
	/** Mutator method for the to address
	 *
	 * @param   newTo   The new to address to set
	 */
	public void setTo(String newTo) {
		to_ = newTo;
	}
	
	/** This method actually sends the message
	 *
	 * @exception   StatsException The servers exception
	 * @return      True if the message was sent
	 */
	public boolean send() throws StatsException {
		try {
			if (log.isDebugEnabled()) 
				log.debug("Sending the message...",null);
			// The session is built once per instance from the server properties; see getSession.
			MimeMessage msg = new MimeMessage(getSession());
			InternetAddress[] toAddr = constructInternetAddress(to_);
			InternetAddress[] fromAddr = constructInternetAddress(from_);
			// constructInternetAddress drops tokens that fail to parse, so this rejects a list
			// with no parsable address. FROM is checked before
			// TO.
			if (fromAddr==null||
				fromAddr.length==0||
				(fromAddr.length==1 && fromAddr[0]==null)) {
					throw new StatsException("Could not send message - no FROM addresses defined");
			}
			msg.addFrom(fromAddr);
			if (toAddr==null||
				toAddr.length==0||
				(toAddr.length==1 && toAddr[0]==null)) {
					throw new StatsException("Could not send message - no TO addresses defined");
			}
			msg.setRecipients(MimeMessage.RecipientType.TO, toAddr);
			msg.setSubject(subject_);
			msg.setContent(body_,bodyContentType_);
			msg.saveChanges();
			if (log.isDebugEnabled())
				log.debug("Message: "+msg.toString());
			// Connecting first makes a missing provider or a failed login surface as a
			// StatsException instead of a false return. Other MessagingExceptions, including ones
			// from sending, return false.
			Transport tr = getMailTransport();
			// Transport.send opens its own connection from the message's session.
			try {
				Transport.send(msg);
			} finally {
				tr.close();
			}
			return true;		
		} catch (MessagingException me) {
				log.error("Could not send message: "+me.getMessage(),me);
				return false;
		}		
	}
	
	/** 
	 * Creates a list of internet addresses given the provided list of 
	 * addresses in format recipient1@host1,recipient2@host2,etc.
	 * @param list The string list of mail addresses
	 * @return Array of internet addresses
	 */
	protected InternetAddress[] constructInternetAddress(String list) {
		//Read in the list of addresses
		StringTokenizer st = new StringTokenizer(list,";,");
		// Sized to the token count. An unparsable token is logged, and the returned array is
		// trimmed to the parsed addresses.
		InternetAddress[] addresses = new InternetAddress[st.countTokens()];
		int i = 0;
		String tok;
		while (st.hasMoreTokens()) {
			tok = st.nextToken();
			try {
				InternetAddress ia = new InternetAddress(tok);
				addresses[i++]=ia;
			} catch (AddressException ae) {
				log.error("Could not create InternetAddress from "+tok,ae);
			}
		}	
		return Arrays.copyOf(addresses, i);
	}
	
	/** 
	 * Returns the current mail session 
	 * @return The session
	 */
	protected Session getSession() {
		// Built once and cached, so later changes to the server properties do not reach an
		// existing session.
		if (mailSession_== null) {
			Properties props = new Properties();
			props.put("mail.transport.protocol",d2aServerProperties.getMailTransportProtocol());
			String transport = d2aServerProperties.getMailTransportProtocol();
			// User and host are set only for smtp; other protocols get only the protocol property.
			if ( "smtp".equalsIgnoreCase(transport)) {
				props.put("mail.smtp.user",d2aServerProperties.getMailSmtpUser());
				props.put("mail.smtp.host",d2aServerProperties.getMailSmtpHost());
			} 
			// The authenticator supplies the credentials when a connection asks for them.
			mailSession_ = Session.getInstance(props,new PasswordAuthenticator());
		}
		return mailSession_;
	}
	
	protected Transport getMailTransport() throws StatsException, MessagingException {
		try {
			String protocol = d2aServerProperties.getMailTransportProtocol();
			// connect() with no arguments takes the host and user from the session properties and
			// the password from PasswordAuthenticator.
			Transport tr = getSession().getTransport(protocol);
			try {
				tr.connect();
			} catch (IllegalStateException ise) {
				// An already connected transport is logged and returned as it is.
				log.error("getMailTransport(): Already connected!",ise);
			}
			return tr;
		} catch (NoSuchProviderException nspe) {
			log.error("getMailTransport(): Could not get service provider",nspe);
			throw new StatsException("Could not get service provider",nspe);
		} catch (AuthenticationFailedException afe) {
			log.error("getMailTransport(): Authentication failed while connecting to mail transport",afe);
			// Login failures carry the same message as a missing provider; the attached cause
			// tells them apart.
			throw new StatsException("Could not get service provider",afe);
		}	
	}
	
	/**
	 * Protocols other than smtp get an empty user name and password.
	 */
	class PasswordAuthenticator extends Authenticator {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			try {
				String protocol = d2aServerProperties.getMailTransportProtocol();
				String mailUser="", mailPassword="";
				if (log.isDebugEnabled()) log.debug("PasswordAuthenticator.getPasswordAuthentication(): protocol = "+protocol);
				if ( "smtp".equalsIgnoreCase(protocol) ) {
					mailUser = d2aServerProperties.getMailSmtpUser();
					mailPassword = d2aServerProperties.getMailSmtpPassword();
				} 
				return new PasswordAuthentication(mailUser,mailPassword);						
			} catch (Exception se) {
				log.error("Could not read property: "+se.getMessage(),se);
				// Returning null gives the session no credentials for this connection.
				return null;
			}
		}
		
	}
}
