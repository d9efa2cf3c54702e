package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Class to create SMTP mail message and sent it.
 */
public class Mime {
    /** Mime type for the none data attachment. */
    public static final String CONTENT_TYPE = "application/octet-stream";
    /** Name of the attachment. */
    public static final String ATTACHMENT_NAME = "ApraDat";

    private static Session ourSession = null;

    /**
     * Creates SMTP mail message with provided header andcontent.
     * 
     * @param options
     *            Transport options.
     * @param to
     *            To SMTP mail header.
     * @param from
     *            From SMTP mail header.
     * @param subject
     *            Subject SMTP mail header.
     * @param bodyText
     *            Body of the message.
     * @param src
     *            Attachment to be attached to the message, it can be null if you don't want to attach a file.
     * @param attachmentName
     *            Name to be given for the <code>src</code> parameter.
     * @return Mime message.
     * @throws Exception
     *             If can't create the message.
     */
    public static MimeMessage create(TransportOptions options, String to, String from, String subject, String bodyText,
            DataSource src, String attachmentName) throws Exception {
        MimeMultipart multiPart = new MimeMultipart();
        MimeBodyPart mainMessageBody = new MimeBodyPart();
        mainMessageBody.setText(bodyText, "iso-8859-1");

        multiPart.addBodyPart(mainMessageBody);
        if (src != null) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setDisposition(Part.ATTACHMENT);
            attachment.setDataHandler(new DataHandler(src));
            if (attachmentName != null && !attachmentName.equals("")) {
                attachment.setFileName(attachmentName);
            }

            multiPart.addBodyPart(attachment);
        }

        MimeMessage msg = new MimeMessage(createSession(options));
        // set header
        InternetAddress[] fromAddr = { new InternetAddress(from) };
        msg.addFrom(fromAddr);
        msg.setRecipients(Message.RecipientType.TO, to);
        msg.setSubject(subject);
        msg.setContent(multiPart);
        msg.saveChanges();

        return msg;
    }

    /**
     * Creates SMTP mail message with provided header andcontent.
     * 
     * @param options
     *            Transport options.
     * @param to
     *            To SMTP mail header.
     * @param from
     *            From SMTP mail header.
     * @param subject
     *            Subject SMTP mail header.
     * @param bodyText
     *            Body of the message.
     * @param tmp
     *            File to be attached to the message.
     * @param attachmentName
     *            Name to be given for the <code>tmp</code> parameter.
     * @return Mime message.
     * @throws Exception
     *             If can't create the message.
     */
    public static MimeMessage create(TransportOptions options, String to, String from, String subject, String bodyText,
            File tmp, String attachmentName) throws Exception {
        return create(options, to, from, subject, bodyText, new FileDataSource(tmp), attachmentName);
    }

    /**
     * Creates SMTP mail message with provided header and content.
     * 
     * @param options
     *            Transport options.
     * @param to
     *            To SMTP mail header.
     * @param from
     *            From SMTP mail header.
     * @param subject
     *            Subject SMTP mail header.
     * @param bodyText
     *            Body of the message.
     * @param src
     *            Data to be attached to the message.
     * @param attachmentName
     *            Name to be given for the <code>src</code> parameter.
     * @return Mime message.
     * @throws Exception
     *             If can't create the message.
     * 
     */
    public static MimeMessage create(TransportOptions options, String to, String from, String subject, String bodyText,
            final byte[] src, String attachmentName) throws Exception {
        DataSource myDataSource = new DataSource() {
            public InputStream getInputStream() throws IOException {
                return new ByteArrayInputStream(src);
            }


            public OutputStream getOutputStream() throws IOException {
                throw new IOException("Not supported.");
            }


            public String getContentType() {
                return CONTENT_TYPE;
            }


            public String getName() {
                return ATTACHMENT_NAME;
            }
        };

        return create(options, to, from, subject, bodyText, myDataSource, attachmentName);
    }


    /**
     * Creates SMTP mail message with provided header and content.
     * 
     * @param options
     *            Transport options.
     * @param to
     *            To SMTP mail header.
     * @param from
     *            From SMTP mail header.
     * @param subject
     *            Subject SMTP mail header.
     * @param bodyText
     *            Body of the message.
     * @return Mime message.
     * @throws Exception
     *             If can't create the message.
     */
    public static MimeMessage create(TransportOptions options, String to, String from, String subject, String bodyText)
            throws Exception {
        return create(options, to, from, subject, bodyText, (DataSource) null, null);
    }

    /**
     * Send created message using SMTP.
     * 
     * @param msg
     *            Message to send.
     * @throws TransportException
     *             If can't send.
     */
    public static void send(MimeMessage msg) throws TransportException, CancelledException {
        Transport tr = null;

        // Retry sending when authentication fails. After a failure SMTP authentication
        // is enabled in the session, so the authenticator is asked for credentials.
        // Keep going until the authentication dialog is cancelled or the retries run out.
        Exception ex = null;
        int retries = 4;

        ourAuthenticationCancelled.setSkipNextSMTPAuthenticationDialog(false);

        for (int i = 0; i < retries; i++) {
            ex = null;

            try {
                if (tr == null) {
                    tr = getSession().getTransport("smtp");
                }

                if (!tr.isConnected()) {
                    tr.connect();

                    if (getSession().getProperties().getProperty("mail.smtp.auth", "false").equals("true")) {
                        ourAuthenticationCancelled.setSkipNextSMTPAuthenticationDialog(true);
                    }
                }

                Transport.send(msg);

                // if send was successful, break out of loop
                break;
            }
            catch (AuthenticationFailedException e) {
                // Keep the last authentication failure to report it after the retries
                ex = e;
            }
            catch (SendFailedException e) {
                // If there's a nested exception, check if it's an AuthenticationFailedException
                // OR if it's a "505 Login Please" exception. If so, it means we've had an
                // authentication failure so continue on to allow the mail to be resent if
                // the authentication dialog isn't cancelled.
                if (e.getNextException() != null
                        && (e.getNextException() instanceof AuthenticationFailedException || (e.getNextException()
                                .getMessage() != null && e.getNextException().getMessage().startsWith("505")))) {
                    // Keep the last authentication failure to report it after the retries
                    ex = e;
                }
                else {
                    // Re-throw the exception
                    throw new TransportException("Can't send message.", e);
                }
            }
            catch (Exception e) {
                throw new TransportException("Can't send message.", e);
            }
            finally {
                try {
                    if (tr != null) {
                        tr.close();
                    }
                }
                catch (Exception ex2) {
                    throw new TransportException("Can't close SMTP transport.", ex2);
                }
            }

            // Stop if the user cancelled the authentication dialog
            if (ourAuthenticationCancelled.getAuthenticationCancelled()) {
                throw new CancelledException();
            }

            // Authentication failure occurred, so enable the authentication process in the
            // session.
            getSession().getProperties().setProperty("mail.smtp.auth", "true");
        }

        // If could not continue after all retries, it means that authentication is failing
        if (ex != null) {
            throw new TransportException("After 3 attempts SMTP authentication is still failing.", ex);
        }
    }


    /**
     * Create 'session' for communicating with remote server.
     * 
     * @param options
     *            Transport options.
     * @return Creatd session.
     * @throws Exception
     *             If exception occured.
     */
    public static Session createSession(TransportOptions options) throws Exception {
        ourSession = Session.getInstance(getMailProperties(options), ourAuthenticator);
        return ourSession;
    }


    /**
     * Returns session previously created with <CODE>createSession</CODE>.
     * 
     * @param options
     *            Transport options.
     * @return Created previously session.
     * @throws Exception
     *             If exception occurred.
     */
    public static Session getSession(TransportOptions options) throws Exception {
        return (getSession() != null) ? getSession() : createSession(options);
    }

    private static Session getSession() {
        return ourSession;
    }

    /**
     * Retrieve Java Mail properties.
     * 
     * @param options
     *            Transport options.
     * @return Properties to configure Java Mail.
     * @throws Exception
     *             If can't read properties file.
     */
    private static Properties getMailProperties(TransportOptions options) throws Exception {
        // Use the properties location from this system property when it is set
        String propertyValue = System.getProperty("d2a_ear_properties_location");
        if (propertyValue != null && !"".equals(propertyValue)) {
            StatsProperties.setPropertiesURL(propertyValue);
        }

        Properties p = StatsProperties.getInstance();

        // Modify properties based on TransportOptions
        if (options != null) {
            p = new Properties(p);
            p.setProperty("mail.smtp.host", p.getProperty("mail.smtp.host", "localhost"));
            p.setProperty("mail.smtp.port", p.getProperty("mail.smtp.port", "25"));
        }
        
        p.setProperty("mail.transport.protocol", "smtp");

        return p;
    }

    /**
     * Sets Authenticator.
     * 
     * @param auth
     *            SMTP authentocator.
     */
    public static void setAuthenticator(Authenticator auth, AuthenticationCancelled authCancelled) {
        ourAuthenticator = auth;
        ourAuthenticationCancelled = authCancelled;
    }

    /**
     * The authenticator used by the email functionality.
     */
    private static Authenticator ourAuthenticator = null;
    
    /**
     * If the authentication dialog has been cancelled.
     */
    private static AuthenticationCancelled ourAuthenticationCancelled = null;


	/**
	 * Sets Authenticator with a new cancellation tracker.
	 * @param auth SMTP authenticator.
	 */
  	public static void setAuthenticator(Authenticator auth){
		setAuthenticator(auth, new AuthenticationCancelled());
	}
}
