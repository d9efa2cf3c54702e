// Stands in for the regulator's D2A server (the servlet behind d2a.servletUrl), which cannot be had here.
package stubs.server;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.crypt.AuskeyHelper;
import au.gov.jalritia.stats.crypt.CryptUtilThreadSafe;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.service.transport.CryptoReceiver;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.MetadataHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.setup.TestPki;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * HTTP on localhost: POST {@value #SERVLET}?operation=NAME carries the client's request (metadata map and JAR,
 * signed and encrypted with the project's own transport classes); GET {@value #DOWNLOAD}NAME serves the D2A
 * upgrade download named in D2A_URL. Settings are system properties: d2a.port (8765), d2a.run.dir
 * (target/d2a-run), d2a.latest.version (the client's own version, 5.3.1).
 */
public class StandInServer {

    private static final Logger log = Logger.getLogger(StandInServer.class);

    static final String SERVLET = "/d2a/ECIServlet";
    static final String DOWNLOAD = "/d2a/download/";

    private static final String SERVER_ALIAS = "server";
    private static final String SERVER_PASSWORD = "server";

    private final HttpServer http;
    private final D2aServerProperties props;
    private final CryptUtilThreadSafe crypt;
    private final FormStore store;
    private final LodgementStore lodgements;

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        int port = Integer.parseInt(System.getProperty("d2a.port", "8765"));
        StandInServer server = start(port, new File(System.getProperty("d2a.run.dir", "target/d2a-run")));
        log.info("Stand-in D2A server listening on http://localhost:" + server.getPort() + SERVLET);
    }

    /**
     * Starts a server on localhost; port 0 picks a free one. Keys come from runDir/pki, the server's store is
     * runDir/server-store.
     */
    public static StandInServer start(int port, File runDir) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        TestPki pki = TestPki.open(new File(runDir, "pki"));
        File keyStore = pki.getServerKeyStoreFile();

        D2aServerProperties props = new D2aServerProperties();
        props.setApplicationHome(keyStore.getParentFile().getAbsolutePath());
        props.setCipherKeystorePath(keyStore.getName());
        props.setCipherKeystoreType("PKCS12");
        props.setCipherKeystorePassword(SERVER_PASSWORD);
        props.setCipherServerAlias(SERVER_ALIAS);
        props.setD2aMajorVersion("5");
        props.setD2aMinorVersion("3.1");
        props.setForcedUpgradeMessage("This version of D2A is no longer accepted by the server. Please install the latest version of D2A.");
        String latest = System.getProperty("d2a.latest.version", "5.3.1");
        props.setLatestD2AMajorVersion(latest.substring(0, latest.indexOf('.')));
        props.setLatestD2AMinorVersion(latest.substring(latest.indexOf('.') + 1));
        props.setFormListName("formList.xml");
        props.setPartyListName("partyList.xml");
        props.setEntityListName("entityList.xml");
        FormStore store = new FormStore(new File(runDir, "server-store"), props);
        StandInServer server = new StandInServer(port, props, store, new LodgementStore(new File(runDir, "server-store/lodgements"), store));
        server.http.createContext("/auskey/renew", new RenewalHandler(pki));
        server.http.createContext(SbrArtefactHandler.CONTEXT, new SbrArtefactHandler());
        return server;
    }

    private StandInServer(int port, D2aServerProperties props, FormStore store, LodgementStore lodgements) throws IOException {
        this.props = props;
        this.crypt = new CryptUtilThreadSafe(props);
        this.store = store;
        this.lodgements = lodgements;
        // The socket is bound to the loopback address only, so unlike the regulator's server,
        // which clients reach over the network, this one takes requests only from the same
        // machine; port 0 lets the system pick a free port, which getPort then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SERVLET, this::handleOperation);
        http.createContext(DOWNLOAD, this::handleDownload);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The settings the server answers from; a change applies to the next request. */
    public D2aServerProperties getProperties() {
        return props;
    }

    public void stop() {
        http.stop(0);
    }

    private void handleOperation(HttpExchange ex) throws IOException {
        String operation = queryParameter(ex.getRequestURI().getRawQuery(), "operation");
        try {
            KeyAndCertificates keys = crypt.getKeyAndCertificates(null, SERVER_ALIAS, SERVER_PASSWORD);
            List anchors = crypt.getTrustedAnchors();
            Vector signers = new Vector();
            CryptoReceiver receiver = CryptoReceiver.createReceiver(ex.getRequestBody(), TransportFactory.CRYPTO_OPTION_ANY,
                    keys.key, new X509Certificate[] { keys.recipientsCert }, signers, true);
            AuskeyHelper.updateRecieverIfAuskey(receiver);
            String transactionID = MetadataHelper.readAndLogTransactionID(receiver, log);
            Request request = readRequest(receiver, anchors);
            int requestOptions = CryptoReceiver.getCryptoOptions(receiver);
            if (TransportFactory.isSigned(requestOptions) && signers.isEmpty()) {
                throw new StatsException("The request's signature could not be verified.");
            }
            if (!TransportFactory.isSigned(requestOptions) && LodgementStore.OPERATIONS.contains(operation)) {
                throw new StatsException("The server takes returns only with the sender's signature.");
            }
            log.info(operation + " (transaction " + transactionID + ", " + TransportFactory.cryptoOptionsToString(requestOptions)
                    + (signers.isEmpty() ? "" : ", signed by " + ((X509Certificate) signers.get(0)).getSubjectX500Principal()) + ")");

            // Signed replies always; encrypted to the client's verified certificate when the request was
            // signed and encrypted. A clear request gets a clear reply.
            int replyOptions = requestOptions == TransportFactory.CRYPTO_OPTION_CLEAR ? TransportFactory.CRYPTO_OPTION_CLEAR
                    : TransportFactory.CRYPTO_OPTION_SIGNED | (requestOptions == TransportFactory.CRYPTO_OPTION_SIGNED_ENCRYPTED
                            ? TransportFactory.CRYPTO_OPTION_ENCRYPTED : 0);
            X509Certificate clientCert = signers.isEmpty() ? null : (X509Certificate) signers.get(0);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            Sender sender = TransportFactory.createSender(reply, replyOptions, keys.key, keys.signingCerts, clientCert);
            answer(operation, request, sender, "http://" + ex.getRequestHeaders().getFirst("Host") + DOWNLOAD);
            sender.close();
            send(ex, "application/octet-stream", reply.toByteArray());
        } catch (Exception e) {
            log.warn(operation + " failed", e);
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            send(ex, "text/plain; charset=UTF-8", message.getBytes("UTF-8"));
        }
    }

    private void answer(String operation, Request request, Sender sender, String downloadUrl) throws Exception {
        if ("OPERATION_UPGRADE_CHECK".equals(operation)) {
            store.upgradeCheck(request, sender, downloadUrl);
            return;
        }
        MetadataHelper.validateClientVersion(request.receiver, props);
        if ("OPERATION_GET_FORMS_AND_LIST".equals(operation)) {
            store.formsAndLists(request, sender, downloadUrl);
        } else if ("OPERATION_GET_FORMS".equals(operation)) {
            store.forms(request, sender, downloadUrl);
        } else if ("OPERATION_GET_DYNAMIC_RULE_FROM_RULE_LIST".equals(operation)) {
            store.ruleList(request, sender);
        } else if ("OPERATION_SUBMIT".equals(operation)) {
            lodgements.submit(request, sender);
        } else if ("OPERATION_SAVE_DRAFT".equals(operation)) {
            lodgements.saveDraft(request, sender);
        } else if ("OPERATION_VALIDATE_PKG".equals(operation)) {
            lodgements.validatePackage(request, sender);
        } else if ("OPERATION_CONFIRM_CONFIRM_ERR".equals(operation)) {
            lodgements.confirm(request, sender);
        } else if ("OPERATION_PRE_FINALIZE_PKG".equals(operation)) {
            lodgements.preFinalise(request, sender);
        } else if ("OPERATION_FINALIZE_PKG".equals(operation)) {
            lodgements.finalise(request, sender);
        } else if ("OPERATION_LIST_RET_PKG".equals(operation)) {
            lodgements.list(request, sender);
        } else if ("OPERATION_VIEW_CONFIRMATION".equals(operation)) {
            lodgements.viewConfirmation(request, sender);
        } else if ("OPERATION_GET".equals(operation)) {
            lodgements.get(request, sender);
        } else {
            throw new StatsException("The server does not offer the operation '" + operation + "'.");
        }
    }

    private static Request readRequest(Receiver receiver, List anchors) throws Exception {
        Request request = new Request(receiver);
        String name;
        while (null != (name = receiver.getNextEntry(anchors))) {
            request.names.add(name);
            request.values.add(receiver.getDataBytes(anchors));
        }
        receiver.close(anchors);
        return request;
    }

    private void handleDownload(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(DOWNLOAD.length());
        try {
            byte[] file = store.upgradeFile(name);
            if (file == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("No download named '" + name + "'.").getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/zip", file);
            }
        } catch (Exception e) {
            log.warn("download of " + name + " failed", e);
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        send(ex, 200, contentType, body);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String queryParameter(String query, String key) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The request as read: its metadata, and its entries in order (names repeat). */
    static class Request {
        final Receiver receiver;
        final List<String> names = new ArrayList<String>();
        final List<byte[]> values = new ArrayList<byte[]>();

        Request(Receiver receiver) {
            this.receiver = receiver;
        }

        Map metaData() throws Exception {
            return receiver.getMetaData();
        }

        /** The first entry of that name as UTF-8 text, or null. */
        String get(String name) {
            byte[] value = getBytes(name);
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        }

        /** The first entry of that name, or null. */
        byte[] getBytes(String name) {
            int i = names.indexOf(name);
            return i < 0 ? null : values.get(i);
        }

        /** Every entry of that name as UTF-8 text, in order. */
        List<String> getAll(String name) {
            List<String> all = new ArrayList<String>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    all.add(new String(values.get(i), StandardCharsets.UTF_8));
                }
            }
            return all;
        }
    }
}
