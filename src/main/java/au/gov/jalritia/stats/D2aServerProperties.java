package au.gov.jalritia.stats;

/**
 * Holds the server's settings as plain values and adds no defaults, parsing or validation. Any
 * field never set reads as null, except the one boolean, which reads as false. Numeric settings
 * such as ports, retry limits, the report timer and the thread priority are kept as text, so a bad
 * value is accepted here and only fails where a caller parses it.
 */
public class D2aServerProperties {

    //the client cert wsld that APRA passes to the PKI
    private String auskeyWSDL;
    //address to invoke the wsdl in biit/ cert
    private String auskeyAddress;
    //the alias for auskeys private key cert. (private key)
    private String auskeyKeyAlias;
    /**
     * Password for the private key entry itself. It is kept apart from the keystore password on
     * the next line because a Java KeyStore takes one password to load the store and may take a
     * different one per entry in getKey.
     */
    private String auskeyKeyPassword;
    private String auskeyKeystorePassword;
    private String auskeyKeystorePath;
    /**
     * Type name for the store at auskeyKeystorePath. If it is passed to KeyStore.getInstance, an
     * unknown or misspelt type fails there with a KeyStoreException, not when it is set here.
     */
    private String auskeyKeystoreType;
    //client cert and public key from the auskeys servers
    private String auskeyTruststoreAlias;
    /**
     * Path, password and type for the trust store mirror the keystore settings above, but apply to
     * the store holding the certificate named by auskeyTruststoreAlias. Neither group falls back
     * to the other when a value is missing.
     */
    private String auskeyTruststorePath;
    private String auskeyTruststorePassword;
    private String auskeyTruststoreType;

    //the alias for the private key (for the cert installed at the cgw)
    private String cipherServerAlias;
    /**
     * Password for the store at cipherKeystorePath. The type and path of that store are set
     * separately further down, and all three must describe the same file for cipherServerAlias to
     * be found in it.
     */
    private String cipherKeystorePassword;
    //list of CRL's
    private String cryptCrlListPath;

    //name of list that is notserved to form's from d2a_filters.nsf -- $Name_of_list
    private String formListName;
    //name of list in d2a_filters.nsf that hold's return parties  -- $Name_of_list
    private String partyListName;
    //name of list that holds entitys eciTaskPrincpl / entityFieldVal  etc..
    private String entityListName;
    //url for the lodge page (for sending forms to DWH)
    private String d2aUrl;
    //url for the lodge page (SSL) (for sending forms to DWH)
    private String certD2aUrl;
    //url for the CGW certInstall servlet
    private String certificateInstallServletURL;
    //use for users running the old cgw  (asking the user to install certs.)
    private String certificateReplyEmailText;
    //use for users running the old cgw  (asking the user to install certs.)
    private String certificateReplyEmailSubject;
    //the email address to send server reports from used for email from CGW for install cert.
    private String mailFrom;
    //the email address  Reciepient for the server messages
    private String mailTo;
    //turn on debug for the mailer
    private String mailDebug;
    //the smtp smtp server
    private String mailSmtpHost;
    //the smtp port
    private String mailSmtpPort;
    //the smtp smtp user
    private String mailSmtpUser;
    //the smtp smtp password
    private String mailSmtpPassword;
    //the mail transport protocol
    private String mailTransportProtocol;
    //the imap host
    private String mailImapHost;
    //the imap port
    private String mailImapPort;
    //the imap user
    private String mailImapUser;
    //the imap password
    private String mailImapPassword;

    //proxy host
    private String proxyHost;
    //proxy port
    private String proxyPort;

    //from address that apras system will try to email from
    private String upgradeDownloadMailFrom;
    //apras system will use this subject when a user has email client
    private String upgradeDownloadMailSubject;
    //apras system will use this text when a user has email client
    private String upgradeDownloadMailText;
    //this message is returned if there is no upgrade available before the date
    private String upgradeDownloadMailNoUpgradeText;

    private String applicationHome;
    private String outputPath;
    private String certificateRequestServletUrl;

    private String entityListReplyEmailSubject;
    private String formReplyEmailSubject;
    private String formReplyEmailTextUpgrade;
    private String formReplyEmailText;

    //jndi lookup for forms on this server
    private String formsEjbJndiName;
    //jndi lookup for return Manager on this server
    private String rmEjbJndiName;
    //retry counter (for the remittance module)
    private String returnProcessorMaxRetry;
    //maxTries(retries) to process item
    private String maxRetry;

    //receipt email strings
    //receipt email address
    private String receiptMailFrom;
    //receipt email recipient
    private String receiptMailTo;
    //email recipient for receipt input (regarding letters and email queries etc.)
    private String receiptMailAnalystTo;
    //receipt email body normal (used in receiptProcessor)
    private String receiptMailBodyNormal;
    //receipt email body draft (used in receiptProcessor)
    private String receiptMailBodyDraft;
    //receipt email body package (used in receiptPrcessor)
    private String receiptMailBodyPackage;
    //receipt email subject -- package (used in receiptPrcessor)
    private String receiptMailSubjectPackage;
    //receipt email subject -- normal (used in receiptPrcessor)
    private String receiptMailSubjectNormal;
    //receipt email subject -- draft (used in receiptPrcessor)
    private String receiptMailSubjectDraft;
    //receipt alert - For no return info
    private String receiptMailAlertNoReturnInfo;
    //receipt alert - For no party info
    private String receiptMailAlertNoPartyInfo;
    //receipt email - helpdesk phone
    private String receiptMailHelpdeskphone;
    //receipt email - date format
    private String receiptMailDateFormat;
    //receipt email - time format
    private String receiptMailTimeFormat;
    //receipt email - thank you body text
    private String receiptMailBodyThankyou;
    //receipt email - body for missing returns
    private String receiptMailBodyMissingReturns;
    //receipt email - content type
    private String receiptMailContentType;

    //local E-Mail domain (for email from client for install cert)
    private String localEmailDomain;
    //major and minor version
    private String d2aMajorVersion;
    /**
     * The minor version is a separate string from the major one. A version such as 3.12 is held as
     * "3" and "12", not as one dotted value.
     */
    private String d2aMinorVersion;

    //latest major and minor version
    private String latestD2AMajorVersion;
    /**
     * Kept next to d2aMajorVersion and d2aMinorVersion, and like them stored as text. Compare them
     * only after parsing: as strings "10" sorts before "9", so a text comparison would treat
     * version 10 as older than version 9.
     */
    private String latestD2AMinorVersion;

    // naming factory and naming factory url
    private String javaNamingFactory;
    private String javaNamingFactoryUrl;
    private String javaNamingLookupUrl;

    //below are for SSL mode
    private String d2aUrlInternal;
    /**
     * Internal counterpart of certD2aUrl, just as d2aUrlInternal is of d2aUrl. Each getter returns
     * only its own field, so a blank internal URL never falls back to the public one.
     */
    private String certD2aUrlInternal;

    //keystore for the cgw to store the pairs in SSL mode
    private String cipherKeystoreType;
    /**
     * Together with cipherKeystorePassword and cipherServerAlias, this path describes a single key
     * store. Changing one of the three without the others points the alias at a different store.
     */
    private String cipherKeystorePath;

    //eci mime ejb local interface jndi name for retrieving the return attachment from
    private String eciMimeEjbLocalJndiName;

    //max retry for return and form attachments at the eciMimeModule.
    private String maxReturnValidationRetry;

    //Jndi Names for the registry Ejb's for sending message to the gateway.
    private String submissionRegisterFormEjbJndiName;
    /**
     * There is one lookup name per submission kind (form, return, package). They are independent
     * settings, and nothing fills an unset name from another.
     */
    private String submissionRegisterReturnEjbJndiName;
    private String submissionRegisterPackageEjbJndiName;

    /***************************************************************
     * Error messages which are copied to input forms from
     * files in the servlet output directory
     ***************************************************************/
    //error message copied to dependent forms that can't be processed
    private String exceptionMessageDependentFormStillProcessing;
    //error message copied to dependent returns that can't be processed
    private String exceptionMessageDependentReturnStillProcessing;
    //error message copied to dependent packages that can't be processed
    private String exceptionMessageDependentPackageStillProcessing;

    //the sleep time for the detecting IncompleteLodgements
    private String workflowRuleReportTimer;
    //the thread priority the IncompleteLodgement Thread will have
    private String workflowRuleReportThreadPriority;

    //forced upgrade message
    private String forcedUpgradeMessage;

    //flag set to convert characters in the comments field to ascii char
    private boolean notesCommentAsciiConversionEnabled;

    //Addition of a mailTo field for "IT" group.
    private String mailItGroupTo;

    /**
     * Stays null until some code constructs the class; nothing here creates an instance on demand.
     */
    private static D2aServerProperties instance = null;

    public D2aServerProperties() {

        // The constructor publishes itself as the shared instance. This means the most recently
        // built object wins: constructing a second one, for any reason, replaces what every
        // getInstance caller sees. The instance is also published before any setter runs, so code
        // that calls getInstance while the properties are still being filled in can read null
        // fields.
        instance = this;

    }

    /**
     * Returns null if no instance has been constructed yet, so callers that can run that early
     * must handle null.
     */
    public static D2aServerProperties getInstance() {

        return instance;
    }

    public String getSubmissionRegisterFormEjbJndiName() {

        return submissionRegisterFormEjbJndiName;
    }

    public void setSubmissionRegisterFormEjbJndiName(
            String submissionRegisterFormEjbJndiName) {

        this.submissionRegisterFormEjbJndiName = submissionRegisterFormEjbJndiName;
    }

    public String getSubmissionRegisterReturnEjbJndiName() {

        return submissionRegisterReturnEjbJndiName;
    }

    public void setSubmissionRegisterReturnEjbJndiName(
            String submissionRegisterReturnEjbJndiName) {

        this.submissionRegisterReturnEjbJndiName = submissionRegisterReturnEjbJndiName;
    }

    public String getSubmissionRegisterPackageEjbJndiName() {

        return submissionRegisterPackageEjbJndiName;
    }

    public void setSubmissionRegisterPackageEjbJndiName(
            String submissionRegisterPackageEjbJndiName) {

        this.submissionRegisterPackageEjbJndiName = submissionRegisterPackageEjbJndiName;
    }


    public void setCipherServerAlias(String cipherServerAlias) {

        this.cipherServerAlias = cipherServerAlias;
    }

    public String getCipherServerAlias() {

        return this.cipherServerAlias;
    }


    public void setCipherKeystorePassword(String cipherKeystorePassword) {

        this.cipherKeystorePassword = cipherKeystorePassword;
    }

    public String getCipherKeystorePassword() {

        return this.cipherKeystorePassword;
    }


    public void setFormListName(String formListName) {

        this.formListName = formListName;
    }

    public String getFormListName() {

        return this.formListName;
    }


    public void setPartyListName(String partyListName) {

        this.partyListName = partyListName;
    }

    public String getPartyListName() {

        return this.partyListName;
    }


    public void setEntityListName(String entityListName) {

        this.entityListName = entityListName;
    }

    public String getEntityListName() {

        return this.entityListName;
    }


    public void setD2aUrl(String d2aUrl) {

        this.d2aUrl = d2aUrl;
    }

    public String getD2aUrl() {

        return this.d2aUrl;
    }


    public void setCertD2aUrl(String certD2aUrl) {

        this.certD2aUrl = certD2aUrl;
    }

    public String getCertD2aUrl() {

        return this.certD2aUrl;
    }


    public void setCertificateInstallServletURL(
            String certificateInstallServletURL) {

        this.certificateInstallServletURL = certificateInstallServletURL;
    }

    public String getCertificateInstallServletURL() {

        return this.certificateInstallServletURL;
    }


    public void setCertificateReplyEmailText(String certificateReplyEmailText) {

        this.certificateReplyEmailText = certificateReplyEmailText;
    }

    public String getCertificateReplyEmailText() {

        return this.certificateReplyEmailText;
    }


    public void setCertificateReplyEmailSubject(
            String certificateReplyEmailSubject) {

        this.certificateReplyEmailSubject = certificateReplyEmailSubject;
    }

    public String getCertificateReplyEmailSubject() {

        return this.certificateReplyEmailSubject;
    }


    public void setMailFrom(String mailFrom) {

        this.mailFrom = mailFrom;
    }

    public String getMailFrom() {

        return this.mailFrom;
    }


    public void setMailTo(String mailTo) {

        this.mailTo = mailTo;
    }

    public String getMailTo() {

        return this.mailTo;
    }


    public void setMailSmtpHost(String mailSmtpHost) {

        this.mailSmtpHost = mailSmtpHost;
    }

    public String getMailSmtpHost() {

        return this.mailSmtpHost;
    }


    /**
     * Stored as text, so a value with stray spaces or letters is accepted here and only fails
     * where it is parsed. A usable TCP port must parse to a number from 1 to 65535.
     */
    public void setMailSmtpPort(String mailSmtpPort) {

        this.mailSmtpPort = mailSmtpPort;
    }

    public String getMailSmtpPort() {

        return this.mailSmtpPort;
    }


    /**
     * Kept as a string rather than a boolean, so any spelling is stored. If a caller reads it with
     * Boolean.parseBoolean, every value other than "true" (in any case) counts as false.
     */
    public void setMailDebug(String mailDebug) {

        this.mailDebug = mailDebug;
    }

    public String getMailDebug() {

        return this.mailDebug;
    }


    public String getMailTransportProtocol() {

        return mailTransportProtocol;
    }

    public void setMailTransportProtocol(String mailTransportProtocol) {

        this.mailTransportProtocol = mailTransportProtocol;
    }


    public String getMailSmtpUser() {

        return mailSmtpUser;
    }

    public void setMailSmtpUser(String mailSmtpUser) {

        this.mailSmtpUser = mailSmtpUser;
    }


    public String getMailSmtpPassword() {

        return mailSmtpPassword;
    }

    public void setMailSmtpPassword(String mailSmtpPassword) {

        this.mailSmtpPassword = mailSmtpPassword;
    }


    public void setProxyHost(String proxyHost) {

        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {

        return this.proxyHost;
    }


    /**
     * The same rule applies as for the SMTP port: the value is text until parsed and is not
     * range-checked here.
     */
    public void setProxyPort(String proxyPort) {

        this.proxyPort = proxyPort;
    }

    public String getProxyPort() {

        return this.proxyPort;
    }


    public String getUpgradeDownloadMailFrom() {

        return upgradeDownloadMailFrom;
    }

    public void setUpgradeDownloadMailFrom(String upgradeDownloadMailFrom) {

        this.upgradeDownloadMailFrom = upgradeDownloadMailFrom;
    }


    public String getUpgradeDownloadMailSubject() {

        return upgradeDownloadMailSubject;
    }

    public void setUpgradeDownloadMailSubject(String upgradeDownloadMailSubject) {

        this.upgradeDownloadMailSubject = upgradeDownloadMailSubject;
    }


    public String getUpgradeDownloadMailText() {

        return upgradeDownloadMailText;
    }

    public void setUpgradeDownloadMailText(String upgradeDownloadMailText) {

        this.upgradeDownloadMailText = upgradeDownloadMailText;
    }


    public void setUpgradeDownloadMailNoUpgradeText(
            String upgradeDownloadMailNoUpgradeText) {

        this.upgradeDownloadMailNoUpgradeText = upgradeDownloadMailNoUpgradeText;
    }

    public String getUpgradeDownloadMailNoUpgradeText() {

        return this.upgradeDownloadMailNoUpgradeText;
    }


    public void setApplicationHome(String applicationHome) {

        this.applicationHome = applicationHome;
    }

    public String getApplicationHome() {

        return applicationHome;
    }

    public void setOutputPath(String outputPath) {

        this.outputPath = outputPath;
    }

    public String getOutputPath() {

        return outputPath;
    }


    public void setCertificateRequestServletUrl(
            String certificateRequestServletUrl) {

        this.certificateRequestServletUrl = certificateRequestServletUrl;
    }

    public String getCertificateRequestServletUrl() {

        return certificateRequestServletUrl;
    }

    public String getEntityListReplyEmailSubject() {

        return entityListReplyEmailSubject;
    }

    public void setEntityListReplyEmailSubject(String entityListReplyEmailSubject) {

        this.entityListReplyEmailSubject = entityListReplyEmailSubject;
    }

    public String getFormReplyEmailSubject() {

        return formReplyEmailSubject;
    }

    public void setFormReplyEmailSubject(String formReplyEmailSubject) {

        this.formReplyEmailSubject = formReplyEmailSubject;
    }

    public String getFormReplyEmailTextUpgrade() {

        return formReplyEmailTextUpgrade;
    }

    public void setFormReplyEmailTextUpgrade(String formReplyEmailTextUpgrade) {

        this.formReplyEmailTextUpgrade = formReplyEmailTextUpgrade;
    }

    public String getFormReplyEmailText() {

        return formReplyEmailText;
    }

    public void setFormReplyEmailText(String formReplyEmailText) {

        this.formReplyEmailText = formReplyEmailText;
    }


    public String getFormsEjbJndiName() {

        return formsEjbJndiName;
    }

    public void setFormsEjbJndiName(String formsEjbJndiName) {

        this.formsEjbJndiName = formsEjbJndiName;
    }

    public String getRmEjbJndiName() {

        return rmEjbJndiName;
    }

    public void setRmEjbJndiName(String rmEjbJndiName) {

        this.rmEjbJndiName = rmEjbJndiName;
    }


    public String getReturnProcessorMaxRetry() {

        return returnProcessorMaxRetry;
    }

    /**
     * This is one of three separate retry limits, alongside maxRetry and maxReturnValidationRetry.
     * Setting one leaves the others unchanged, and each stays null until it is configured.
     */
    public void setReturnProcessorMaxRetry(String returnProcessorMaxRetry) {

        this.returnProcessorMaxRetry = returnProcessorMaxRetry;
    }


    public String getMaxRetry() {

        return maxRetry;
    }

    public void setMaxRetry(String maxRetry) {

        this.maxRetry = maxRetry;
    }


    public String getReceiptMailFrom() {

        return receiptMailFrom;
    }

    public void setReceiptMailFrom(String receiptMailFrom) {

        this.receiptMailFrom = receiptMailFrom;
    }


    public String getReceiptMailTo() {

        return receiptMailTo;
    }

    public void setReceiptMailTo(String receiptMailTo) {

        this.receiptMailTo = receiptMailTo;
    }

    public String getReceiptMailAnalystTo() {

        return receiptMailAnalystTo;
    }

    public void setReceiptMailAnalystTo(String receiptMailAnalystTo) {

        this.receiptMailAnalystTo = receiptMailAnalystTo;
    }

    public String getReceiptMailBodyNormal() {

        return receiptMailBodyNormal;
    }

    public void setReceiptMailBodyNormal(String receiptMailBodyNormal) {

        this.receiptMailBodyNormal = receiptMailBodyNormal;
    }


    public String getReceiptMailBodyPackage() {

        return receiptMailBodyPackage;
    }

    public void setReceiptMailBodyPackage(String receiptMailBodyPackage) {

        this.receiptMailBodyPackage = receiptMailBodyPackage;
    }


    public String getReceiptMailSubjectPackage() {

        return receiptMailSubjectPackage;
    }

    public void setReceiptMailSubjectPackage(String receiptMailSubjectPackage) {

        this.receiptMailSubjectPackage = receiptMailSubjectPackage;
    }


    public String getReceiptMailSubjectNormal() {

        return receiptMailSubjectNormal;
    }

    public void setReceiptMailSubjectNormal(String receiptMailSubjectNormal) {

        this.receiptMailSubjectNormal = receiptMailSubjectNormal;
    }


    public String getReceiptMailHelpdeskphone() {

        return receiptMailHelpdeskphone;
    }

    public void setReceiptMailHelpdeskphone(String receiptMailHelpdeskphone) {

        this.receiptMailHelpdeskphone = receiptMailHelpdeskphone;
    }

    public String getReceiptMailAlertNoReturnInfo() {

        return receiptMailAlertNoReturnInfo;
    }

    public void setReceiptMailAlertNoReturnInfo(String receiptMailAlertNoReturnInfo) {

        this.receiptMailAlertNoReturnInfo = receiptMailAlertNoReturnInfo;
    }

    public String getReceiptMailAlertNoPartyInfo() {

        return receiptMailAlertNoPartyInfo;
    }

    public void setReceiptMailAlertNoPartyInfo(String receiptMailAlertNoPartyInfo) {

        this.receiptMailAlertNoPartyInfo = receiptMailAlertNoPartyInfo;
    }


    public String getReceiptMailDateFormat() {

        return receiptMailDateFormat;
    }

    /**
     * Held as a raw pattern string. If it is handed to SimpleDateFormat, an invalid pattern throws
     * IllegalArgumentException when the formatter is built, not when it is set here.
     */
    public void setReceiptMailDateFormat(String receiptMailDateFormat) {

        this.receiptMailDateFormat = receiptMailDateFormat;
    }


    public String getReceiptMailTimeFormat() {

        return receiptMailTimeFormat;
    }

    /**
     * The time pattern is separate from the date pattern above, so a receipt that shows both needs
     * both values set.
     */
    public void setReceiptMailTimeFormat(String receiptMailTimeFormat) {

        this.receiptMailTimeFormat = receiptMailTimeFormat;
    }


    public String getReceiptMailBodyThankyou() {

        return receiptMailBodyThankyou;
    }

    public void setReceiptMailBodyThankyou(String receiptMailBodyThankyou) {

        this.receiptMailBodyThankyou = receiptMailBodyThankyou;
    }


    public String getReceiptMailBodyMissingReturns() {

        return receiptMailBodyMissingReturns;
    }

    public void setReceiptMailBodyMissingReturns(
            String receiptMailBodyMissingReturns) {

        this.receiptMailBodyMissingReturns = receiptMailBodyMissingReturns;
    }


    public String getReceiptMailContentType() {

        return receiptMailContentType;
    }

    public void setReceiptMailContentType(String receiptMailContentType) {

        this.receiptMailContentType = receiptMailContentType;
    }


    public String getLocalEmailDomain() {

        return localEmailDomain;
    }

    public void setLocalEmailDomain(String localEmailDomain) {

        this.localEmailDomain = localEmailDomain;
    }


    public String getD2aMajorVersion() {

        return d2aMajorVersion;
    }

    public void setD2aMajorVersion(String majorVersion) {

        this.d2aMajorVersion = majorVersion;
    }

    public String getD2aMinorVersion() {

        return d2aMinorVersion;
    }

    public void setD2aMinorVersion(String minorVersion) {

        this.d2aMinorVersion = minorVersion;
    }

    public String getLatestD2AMajorVersion() {

        return latestD2AMajorVersion;
    }

    public void setLatestD2AMajorVersion(String latestD2AMajorVersion) {

        this.latestD2AMajorVersion = latestD2AMajorVersion;
    }

    public String getLatestD2AMinorVersion() {

        return latestD2AMinorVersion;
    }

    public void setLatestD2AMinorVersion(String latestD2AMinorVersion) {

        this.latestD2AMinorVersion = latestD2AMinorVersion;
    }

    public String getJavaNamingFactory() {

        return javaNamingFactory;
    }

    public void setJavaNamingFactory(String javaNamingFactory) {

        this.javaNamingFactory = javaNamingFactory;
    }


    public String getJavaNamingFactoryUrl() {

        return this.javaNamingFactoryUrl;
    }

    public void setJavaNamingFactoryUrl(String javaNamingFactoryUrl) {

        this.javaNamingFactoryUrl = javaNamingFactoryUrl;
    }


    public String getJavaNamingLookupUrl() {

        return javaNamingLookupUrl;
    }

    public void setJavaNamingLookupUrl(String javaNamingLookupUrl) {

        this.javaNamingLookupUrl = javaNamingLookupUrl;
    }


    public String getD2aUrlInternal() {

        return d2aUrlInternal;
    }

    public void setD2aUrlInternal(String urlInternal) {

        this.d2aUrlInternal = urlInternal;
    }


    public String getCertD2aUrlInternal() {

        return certD2aUrlInternal;
    }

    public void setCertD2aUrlInternal(String certD2aUrlInternal) {

        this.certD2aUrlInternal = certD2aUrlInternal;
    }


    public String getCipherKeystoreType() {

        return cipherKeystoreType;
    }


    public void setCipherKeystoreType(String cipherKeystoreType) {

        this.cipherKeystoreType = cipherKeystoreType;
    }


    public String getCipherKeystorePath() {

        return cipherKeystorePath;
    }


    public void setCipherKeystorePath(String cipherKeystorePath) {

        this.cipherKeystorePath = cipherKeystorePath;
    }


    public String getCryptCrlListPath() {

        return cryptCrlListPath;
    }


    public void setCryptCrlListPath(String cryptCrlListPath) {

        this.cryptCrlListPath = cryptCrlListPath;
    }


    public String getMailImapHost() {

        return mailImapHost;
    }

    public void setMailImapHost(String mailImapHost) {

        this.mailImapHost = mailImapHost;
    }


    public String getMailImapPort() {

        return mailImapPort;
    }

    public void setMailImapPort(String mailImapPort) {

        this.mailImapPort = mailImapPort;
    }


    public String getMailImapUser() {

        return mailImapUser;
    }

    public void setMailImapUser(String mailImapUser) {

        this.mailImapUser = mailImapUser;
    }


    public String getMailImapPassword() {

        return mailImapPassword;
    }

    public void setMailImapPassword(String mailImapPassword) {

        this.mailImapPassword = mailImapPassword;
    }


    public String getEciMimeEjbLocalJndiName() {

        return eciMimeEjbLocalJndiName;
    }

    public void setEciMimeEjbLocalJndiName(String eciMimeEjbLocalJndiName) {

        this.eciMimeEjbLocalJndiName = eciMimeEjbLocalJndiName;
    }


    public String getReceiptMailBodyDraft() {

        return receiptMailBodyDraft;
    }

    public void setReceiptMailBodyDraft(String receiptMailBodyDraft) {

        this.receiptMailBodyDraft = receiptMailBodyDraft;
    }


    public String getReceiptMailSubjectDraft() {

        return receiptMailSubjectDraft;
    }

    public void setReceiptMailSubjectDraft(String receiptMailSubjectDraft) {

        this.receiptMailSubjectDraft = receiptMailSubjectDraft;
    }


    public String getMaxReturnValidationRetry() {

        return maxReturnValidationRetry;
    }

    /**
     * This limit is independent of maxRetry and returnProcessorMaxRetry. Like them, it is text and
     * must be parsed before being used as a count.
     */
    public void setMaxReturnValidationRetry(String maxReturnValidationRetry) {

        this.maxReturnValidationRetry = maxReturnValidationRetry;
    }


    public void setExceptionMessageDependentFormStillProcessing(
            String exceptionMessageDependentFormStillProcessing) {

        this.exceptionMessageDependentFormStillProcessing = exceptionMessageDependentFormStillProcessing;
    }

    public String getExceptionMessageDependentFormStillProcessing() {

        return exceptionMessageDependentFormStillProcessing;
    }


    public void setExceptionMessageDependentReturnStillProcessing(
            String exceptionMessageDependentReturnStillProcessing) {

        this.exceptionMessageDependentReturnStillProcessing = exceptionMessageDependentReturnStillProcessing;
    }

    public String getExceptionMessageDependentReturnStillProcessing() {

        return exceptionMessageDependentReturnStillProcessing;
    }


    public void setExceptionMessageDependentPackageStillProcessing(
            String exceptionMessageDependentPackageStillProcessing) {

        this.exceptionMessageDependentPackageStillProcessing = exceptionMessageDependentPackageStillProcessing;
    }

    public String getExceptionMessageDependentPackageStillProcessing() {

        return exceptionMessageDependentPackageStillProcessing;
    }


    /**
     * Stored as text with no unit attached. An empty or non-numeric value is accepted here and
     * fails only where a caller turns it into a sleep interval.
     */
    public void setWorkflowRuleReportTimer(String workflowRuleReportTimer) {

        this.workflowRuleReportTimer = workflowRuleReportTimer;
    }

    public String getWorkflowRuleReportTimer() {

        return this.workflowRuleReportTimer;
    }


    public String getWorkflowRuleReportThreadPriority() {

        return workflowRuleReportThreadPriority;
    }


    /**
     * No range check happens here. If the parsed value goes to Thread.setPriority, it must lie
     * between Thread.MIN_PRIORITY (1) and Thread.MAX_PRIORITY (10), or that call throws
     * IllegalArgumentException.
     */
    public void setWorkflowRuleReportThreadPriority(
            String workflowRuleReportThreadPriority) {

        this.workflowRuleReportThreadPriority = workflowRuleReportThreadPriority;
    }

    public String getAuskeyWSDL() {

        return auskeyWSDL;
    }

    /**
     * The auskey setters store each argument as given. Paths, aliases and passwords are not
     * checked against one another or against the files they name until a store is opened.
     */
    public void setAuskeyWSDL(final String auskeyWSDL) {

        this.auskeyWSDL = auskeyWSDL;
    }


    public String getAuskeyAddress() {

        return auskeyAddress;
    }

    public void setAuskeyAddress(final String auskeyAddress) {

        this.auskeyAddress = auskeyAddress;
    }


    public String getAuskeyKeyAlias() {

        return auskeyKeyAlias;
    }

    public void setAuskeyKeyAlias(final String auskeyKeyAlias) {

        this.auskeyKeyAlias = auskeyKeyAlias;
    }


    public String getAuskeyKeyPassword() {

        return auskeyKeyPassword;
    }

    public void setAuskeyKeyPassword(final String auskeyKeyPassword) {

        this.auskeyKeyPassword = auskeyKeyPassword;
    }


    public String getAuskeyKeystorePassword() {

        return auskeyKeystorePassword;
    }

    public void setAuskeyKeystorePassword(final String auskeyKeystorePassword) {

        this.auskeyKeystorePassword = auskeyKeystorePassword;
    }


    public String getAuskeyKeystorePath() {

        return auskeyKeystorePath;
    }

    public void setAuskeyKeystorePath(final String auskeyKeystorePath) {

        this.auskeyKeystorePath = auskeyKeystorePath;
    }


    public String getAuskeyKeystoreType() {

        return auskeyKeystoreType;
    }

    public void setAuskeyKeystoreType(final String auskeyKeystoreType) {

        this.auskeyKeystoreType = auskeyKeystoreType;
    }

    public String getAuskeyTruststoreAlias() {

        return auskeyTruststoreAlias;
    }

    public void setAuskeyTruststoreAlias(final String auskeyTruststoreAlias) {

        this.auskeyTruststoreAlias = auskeyTruststoreAlias;
    }


    public String getAuskeyTruststorePath() {

        return auskeyTruststorePath;
    }

    public void setAuskeyTruststorePath(final String auskeyTruststorePath) {

        this.auskeyTruststorePath = auskeyTruststorePath;
    }


    public String getAuskeyTruststorePassword() {

        return auskeyTruststorePassword;
    }

    public void setAuskeyTruststorePassword(final String auskeyTruststorePassword) {

        this.auskeyTruststorePassword = auskeyTruststorePassword;
    }


    public String getAuskeyTruststoreType() {

        return auskeyTruststoreType;
    }

    public void setAuskeyTruststoreType(final String auskeyTruststoreType) {

        this.auskeyTruststoreType = auskeyTruststoreType;
    }

    public String getForcedUpgradeMessage() {

        return forcedUpgradeMessage;
    }

    public void setForcedUpgradeMessage(String forcedUpgradeMessage) {

        this.forcedUpgradeMessage = forcedUpgradeMessage;
    }

    /**
     * This is the only primitive field, so it reads false until the setter is called. Ascii
     * conversion therefore stays off unless it is configured explicitly.
     */
    public boolean isNotesCommentAsciiConversionEnabled() {

        return notesCommentAsciiConversionEnabled;
    }

    public void setNotesCommentAsciiConversionEnabled(
            boolean notesCommentAsciiConversionEnabled) {

        this.notesCommentAsciiConversionEnabled = notesCommentAsciiConversionEnabled;
    }

    /**
     * This is a recipient separate from mailTo and receiptMailTo. Setting one does not copy the
     * address to the others.
     */
    public String getMailItGroupTo() {
        return mailItGroupTo;
    }

    public void setMailItGroupTo(String mailItGroupTo) {
        this.mailItGroupTo = mailItGroupTo;
    }
}
