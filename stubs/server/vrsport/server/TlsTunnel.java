/*
 * Part of the replacement of the app's server (see AppServer): its https:// side. The app fetches
 * its update APK and sends register, login and profile changes (which carry the password) over https:// (a test also puts it before the band
 * vendor's upgrade check). AppServer points the JVM's https.proxyHost/https.proxyPort
 * at this tunnel, which answers the proxy's CONNECT, ends the TLS session itself with a certificate
 * for the app's https hosts (made once per JVM with the JDK's keytool; AppServer makes the JVM's
 * HttpsURLConnection trust exactly that certificate) and hands the decrypted requests to
 * AppServer's plain port.
 */
package vrsport.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class TlsTunnel {
    /** The hosts that the app reaches over https. */
    private static final String HOSTS = "dns:downloads.example,dns:www.vrsport.example,dns:api.ble-vendor.example";
    private static SSLContext context;

    private final ServerSocket socket;
    private final int target;

    /** Listens on a free port of 127.0.0.1 and tunnels to the plain server on the target port. */
    public TlsTunnel(int target) throws IOException {
        this.target = target;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "https tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        close(socket);
    }

    /** The key and certificate of the https hosts; both sides of the tunnel use this context. */
    static synchronized SSLContext context() throws Exception {
        if (context == null) {
            File store = File.createTempFile("vrsport-tls", ".p12");
            store.delete();
            store.deleteOnExit();
            String password = "replacement";
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "host", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=downloads.example",
                    "-ext", "san=" + HOSTS, "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", password).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, password.toCharArray());
            final X509Certificate own = (X509Certificate) keys.getCertificate("host");
            // The peer must show this very certificate. (The JDK's own PKIX trust manager is not
            // used: under Robolectric, Conscrypt is the first provider and the JDK's TLS classes
            // fail to initialise beside it, so the context comes from the first provider.)
            TrustManager trust = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    checkServerTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain == null || chain.length == 0 || !chain[0].equals(own)) {
                        throw new CertificateException("not the certificate of the server's replacement");
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{own};
                }
            };
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(km.getKeyManagers(), new TrustManager[]{trust}, null);
            context = c;
        }
        return context;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> tunnel(client), "https tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            String[] request = head(client.getInputStream()).split(" ");
            OutputStream out = client.getOutputStream();
            if (!request[0].equals("CONNECT") || request.length < 2) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String host = request[1].substring(0, request[1].lastIndexOf(':'));
            SSLSocket tls = (SSLSocket) context().getSocketFactory().createSocket(client, host, client.getPort(), true);
            tls.setUseClientMode(false);
            Socket origin = new Socket(InetAddress.getLoopbackAddress(), target);
            new Thread(() -> pump(tls, origin), "https tunnel").start();
            pump(origin, tls);
        } catch (Exception e) {
            close(client);
        }
    }

    /** The request line and headers, read up to the empty line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : b == '\r' ? 1 : 0;
        }
        return head.toString(StandardCharsets.US_ASCII.name());
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
