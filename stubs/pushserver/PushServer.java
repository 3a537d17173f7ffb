/*
 * Stand-in for the push server that MyFirebaseMessagingService registers its token with
 * (https://push20.pushservice.example/push/PushTest.php). The real server is outside this
 * project and can't be had here. This one listens on 127.0.0.1 with a self-signed key made by
 * keytool, answers POSTs to /push/PushTest.php and keeps each action=register it receives.
 * The app's host name reaches it through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts), and the
 * app trusts its key only where it is the trust store (-Djavax.net.ssl.trustStore, see pom.xml).
 * By itself (port 443, as root): java stubs/pushserver/PushServer.java
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer {
    public static final String Host = "push20.pushservice.example";
    private static final String[] RegistrationFields = {"user", "os", "regid", "cust", "mcust"};
    private static final char[] KeyPass = "pushserver".toCharArray();

    /** The registrations received, by regid. */
    public final Map<String, Map<String, String>> Registrations = new ConcurrentHashMap<>();
    private final HttpsServer mServer;

    /** Listens on 127.0.0.1:443, with a key in KeyFolder (made there when missing). */
    public PushServer(File KeyFolder) throws Exception {
        File mKeyStoreFile = new File(KeyFolder, "pushserver.p12");
        if (!mKeyStoreFile.exists()) {
            KeyFolder.mkdirs();
            Process mKeytool = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-storetype", "PKCS12",
                    "-keystore", mKeyStoreFile.getPath(), "-storepass", new String(KeyPass), "-alias", "push",
                    "-dname", "CN=" + Host, "-validity", "30").inheritIO().start();
            if (mKeytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore mKeyStore = KeyStore.getInstance("PKCS12");
        try (InputStream mStream = new FileInputStream(mKeyStoreFile)) {
            mKeyStore.load(mStream, KeyPass);
        }
        KeyManagerFactory mKeyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        mKeyManagers.init(mKeyStore, KeyPass);
        SSLContext mContext = SSLContext.getInstance("TLS");
        mContext.init(mKeyManagers.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(mContext));
        mServer.createContext("/push/PushTest.php", this::Answer);
        mServer.start();
    }

    public void Stop() {
        mServer.stop(0);
    }

    private void Answer(HttpExchange Exchange) throws java.io.IOException {
        int mCode = 200;
        String mAnswer;
        if (!Exchange.getRequestMethod().equals("POST")) {
            mCode = 405;
            mAnswer = "POST only";
        } else {
            Map<String, String> mFields = new LinkedHashMap<>();
            String mBody = new String(Exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String mPair : mBody.split("&")) {
                int mPos = mPair.indexOf('=');
                if (mPos > 0) {
                    mFields.put(mPair.substring(0, mPos), URLDecoder.decode(mPair.substring(mPos + 1), StandardCharsets.UTF_8));
                }
            }
            String mRegId = mFields.getOrDefault("regid", "");
            if (!"register".equals(mFields.get("action"))) {
                mCode = 400;
                mAnswer = "unknown action: " + mFields.get("action");
            } else if (mRegId.isEmpty()) {
                mCode = 400;
                mAnswer = "register without regid";
            } else {
                Map<String, String> mRegistration = new LinkedHashMap<>();
                for (String mField : RegistrationFields) {
                    mRegistration.put(mField, mFields.getOrDefault(mField, ""));
                }
                Registrations.put(mRegId, mRegistration);
                mAnswer = "registered " + Registrations.get(mRegId);
                System.out.println("push server: " + mAnswer);
            }
        }
        byte[] mBytes = mAnswer.getBytes(StandardCharsets.UTF_8);
        Exchange.sendResponseHeaders(mCode, mBytes.length);
        try (OutputStream mOut = Exchange.getResponseBody()) {
            mOut.write(mBytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new PushServer(new File(System.getProperty("java.io.tmpdir"), "pushserver"));
        System.out.println("push server stand-in on https://127.0.0.1:443/push/PushTest.php");
    }
}
