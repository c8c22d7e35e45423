// Stand-in (the vendor's XMPP server can't be had): the backend stand-in's side of the transaction reports. The server
// is Debian's prosody on this machine (stubs/xmpp/start.sh starts it on 127.0.0.1:5222 for the app's XMPP domain);
// this class writes the XMPP accounts of the agents (the app logs in with its agent code and the session's password)
// and of "center", and sends each report of the checkout to the agent as "center" (and hands what the agents send
// center to a listener: the older send screen's commands); the customer-service area (Chat) logs its accounts in
// through login() too. The app reaches the server through
// the setting jalravo.xmppHost and trusts its certificate through the trust store start.sh writes (trustStore()).
package stub.backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Reports {

    /** The app's XMPP domain (ChatConnection's service name). */
    public static final String DOMAIN = "chat.vendor.example";

    private final Path dir;
    private final String centerPassword = Long.toHexString(new SecureRandom().nextLong());
    private XMPPTCPConnection center;
    private volatile java.util.function.BiConsumer<String, String> listener;

    /** Starts prosody through stubs/xmpp/start.sh (unless it runs already). */
    public Reports(Path stubs) throws Exception {
        Process p = new ProcessBuilder("bash", stubs.resolve("xmpp/start.sh").toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (p.waitFor() != 0) throw new IllegalStateException("stubs/xmpp/start.sh: " + out);
        dir = Paths.get(out.substring(out.lastIndexOf('\n') + 1));
        account("center", centerPassword);
    }

    /** The trust store holding the server's certificate (password "jalravo"). */
    public String trustStore() {
        return dir.resolve("truststore.p12").toString();
    }

    /** Writes (or rewrites) an account of prosody's internal_plain store: the agent's code and session password. */
    public void account(String user, String password) throws Exception {
        Path accounts = dir.resolve("data").resolve(DOMAIN.replace(".", "%2e")).resolve("accounts");
        Files.createDirectories(accounts);
        // prosody's file names escape every character but letters and digits (cs_transaksi -> cs%5ftransaksi)
        StringBuilder file = new StringBuilder();
        for (char ch : user.toLowerCase().toCharArray()) file.append(Character.isLetterOrDigit(ch) ? String.valueOf(ch) : String.format("%%%02x", (int) ch));
        Files.writeString(accounts.resolve(file + ".dat"),
                "return {\n\t[\"password\"] = \"" + password.replace("\\", "\\\\").replace("\"", "\\\"") + "\";\n};\n");
    }

    /** Hands each message an agent sends center (its agent code, the body) to the listener, from now on. */
    public synchronized void listen(java.util.function.BiConsumer<String, String> listener) throws Exception {
        this.listener = listener;
        connect();
    }

    /** A connection of the stand-in to prosody, logged in as the given account (center, a customer-service account). */
    public XMPPTCPConnection login(String user, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore())) {
            ks.load(in, "jalravo".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(DOMAIN).setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(ssl)
                .setHostnameVerifier((host, session) -> DOMAIN.equals(host))
                .setUsernameAndPassword(user, password).setResource("backend").build());
        c.connect();
        c.login();
        return c;
    }

    /** Sends a report to the agent as center (offline storage keeps it until the app is connected). */
    public synchronized void send(String kode, String text) {
        try {
            connect();
            Message m = new Message(kode.toLowerCase() + "@" + DOMAIN, Message.Type.chat);
            m.setBody(text);
            center.sendStanza(m);
        } catch (Exception e) {
            center = null;
        }
    }

    private void connect() throws Exception {
        if (center == null || !center.isAuthenticated()) {
            center = login("center", centerPassword);
            center.addAsyncStanzaListener(stanza -> {
                Message m = (Message) stanza;
                if (listener != null && m.getBody() != null) listener.accept(m.getFrom().split("@")[0], m.getBody());
            }, new org.jivesoftware.smack.filter.StanzaTypeFilter(Message.class));
        }
    }

    public synchronized void stop() {
        if (center != null) center.disconnect();
        center = null;
    }
}
