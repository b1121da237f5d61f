// Stand-in for the app's backend servers (api.example, server.example, server1/2.example and the announcement on
// dl.dropboxusercontent.com), as ../shared/backend.md describes: a small HTTP proxy on 127.0.0.1 that answers the
// absolute-form requests and, after CONNECT, the https ones over TLS with a certificate made by keytool. The account
// requests (register.php, switch_account.php) carry passwords and are answered over https only. It keeps its state in
// memory for one run and reads its data from stubs/backend-data.properties.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BackendStandIn implements Closeable {
    private static final String TLS_HOST = "dl.dropboxusercontent.com";
    private static final String ACCOUNT_HOST = "server.example";
    private static final String PASSWORD = "standin";

    private static class Account {
        String mobile;
        String password;
        String device;
        boolean active;
    }

    private final Properties data = new Properties();
    private final Map<String, Integer> trialRuns = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, String> refCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> purchases = new HashMap<>();
    private final int[] launches = new int[3];
    private final ServerSocket server;
    private final KeyStore keyStore;
    private final SSLContext serverTls;

    public BackendStandIn() throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream("stubs/backend-data.properties"), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        keyStore = loadKeyStore(new File("target/backend-tls.p12"));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keys.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static KeyStore loadKeyStore(File file) throws Exception {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST + ",dns:" + ACCOUNT_HOST, "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /** Points this JVM at the stand-in: the proxy settings, and trust in its certificate. */
    public void pointJvmHere() throws Exception {
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** A test's own call: gives device code a referral score. */
    public synchronized void giveScore(String code, int score) {
        scores.put(code, score);
    }

    /** A test's own call: replaces one value of the data file for this run. */
    public synchronized void setData(String key, String value) {
        data.setProperty(key, value);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "backend-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            Request request = Request.read(plain.getInputStream());
            if (request == null) {
                return;
            }
            if (request.method.equals("CONNECT")) {
                OutputStream out = plain.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request.target.split(":")[0];
                try (SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(plain, host, 443, true)) {
                    tls.setUseClientMode(false);
                    Request inner = Request.read(tls.getInputStream());
                    if (inner != null) {
                        inner.secure = true;
                        respond(tls.getOutputStream(), host, inner);
                    }
                }
            } else {
                String target = request.target.replaceFirst("^http://", "");
                int slash = target.indexOf('/');
                request.target = slash < 0 ? "/" : target.substring(slash);
                respond(plain.getOutputStream(), slash < 0 ? target : target.substring(0, slash), request);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void respond(OutputStream out, String host, Request request) throws IOException {
        String[] reply;
        synchronized (this) {
            reply = answer(host, request);
        }
        byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + reply[0] + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The status line's rest and the body. */
    private String[] answer(String host, Request request) {
        Map<String, String> q = request.parameters();
        String code = q.getOrDefault("code", "");
        String path = request.path();
        if (host.equals(ACCOUNT_HOST) && Boolean.parseBoolean(data.getProperty("maintenance"))) {
            return ok("<html><body>Under maintenance</body></html>");
        }
        if (host.equals(ACCOUNT_HOST) && path.startsWith("/Clashofiranv8/") && !request.secure) {
            return new String[]{"403 Forbidden", "https only"};
        }
        switch (host + path) {
            case "api.example/Clashofiranv8/trial_score.php":
                if (q.containsKey("use")) {
                    trialRuns.merge(code, 1, Integer::sum);
                }
                if (q.containsKey("use_score") && scores.getOrDefault(code, 0) >= 5) {
                    scores.merge(code, -5, Integer::sum);
                }
                return ok("ok/" + trialRuns.getOrDefault(code, 0) + "/" + scores.getOrDefault(code, 0));
            case "api.example/Clashofiranv8/description.php":
                return ok("ok/" + data.getProperty("game_version"));
            case "api.example/Clashofiranv8/license.php":
                return ok("ok/0");
            case "api.example/Clashofiranv8/active.php":
                for (Map.Entry<String, Account> account : accounts.entrySet()) {
                    if (account.getValue().active && code.equals(account.getValue().device)) {
                        return ok("ok/1/" + account.getKey());
                    }
                }
                return ok("ok/0");
            case "api.example/Clashofiranv8/ref_code.php":
                return ok("ok/" + refCodes.computeIfAbsent(code, c -> randomCode()));
            case "api.example/Clashofiranv8/ref_score.php":
                return ok("ok/" + scores.getOrDefault(code, 0));
            case "api.example/Clashofiranv8/online.php":
                return ok("ok/" + launches[1] + "/" + launches[2]);
            case "api.example/Clashofiranv8/version.php":
                return ok("ok/" + data.getProperty("app_version") + "/" + data.getProperty("server1_version") + "/"
                        + data.getProperty("server2_version"));
            case "server.example/Clashofiranv8/register.php":
                return ok("ok/" + register(q));
            case "server.example/Clashofiranv8/switch_account.php":
                return ok("ok/" + switchAccount(q));
            case "server1.example/handle.php":
            case "server2.example/handle.php":
                if (!request.header("user-agent").startsWith("ClashOfIran Agent")) {
                    return new String[]{"403 Forbidden", "forbidden"};
                }
                launches[host.charAt(6) - '0']++;
                return ok("ok");
            case "server.example/app/hamrahpay/request.php": {
                String[] parts = q.getOrDefault("data", "").split("/", 2);
                purchases.put(parts[0], parts.length > 1 ? parts[1] : "");
                return ok("ok");
            }
            case "server.example/app/hamrahpay/handle.php": {
                String[] parts = q.getOrDefault("data", "").split("/", 2);
                String email = purchases.get(parts[0]);
                if (email == null || parts.length < 2 || parts[1].isEmpty()) {
                    return new String[]{"400 Bad Request", "no purchase"};
                }
                Account account = accounts.computeIfAbsent(email, e -> new Account());
                activate(account, parts[0]);
                return ok("ok");
            }
            case TLS_HOST + "/s/07easc3d34i572j/data.txt":
                return ok("{\"data\": " + Boolean.parseBoolean(data.getProperty("announce")) + ", \"text\": " + json(data.getProperty("announce_text"))
                        + ", \"link\": " + json(data.getProperty("announce_link")) + "}");
            default:
                return new String[]{"404 Not Found", "not found"};
        }
    }

    private int register(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        String mobile = form.getOrDefault("mobile", "");
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || mobile.isEmpty() || password.isEmpty() || !email.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) {
            return 0;
        }
        Account account = accounts.get(email);
        if (account == null) {
            account = new Account();
            account.mobile = mobile;
            account.password = password;
            accounts.put(email, account);
            return 2;
        }
        return mobile.equals(account.mobile) && password.equals(account.password) ? 1 : 0;
    }

    private int switchAccount(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("email", ""));
        if (account == null || !account.active) {
            return -1;
        }
        if (!form.getOrDefault("mobile", "").equals(account.mobile) || !form.getOrDefault("password", "").equals(account.password)) {
            return 0;
        }
        activate(account, form.getOrDefault("code", ""));
        return 1;
    }

    // One active account a device: the account moves to the device, and no other account stays active on it
    private void activate(Account account, String device) {
        for (Account other : accounts.values()) {
            if (device.equals(other.device)) {
                other.active = false;
            }
        }
        account.device = device;
        account.active = true;
    }

    private static String[] ok(String body) {
        return new String[]{"200 OK", body};
    }

    private static String randomCode() {
        String characters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int index = 0; index < 6; index++) {
            code.append(characters.charAt(random.nextInt(characters.length())));
        }
        return code.toString();
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** One HTTP request: its line, headers and body. */
    private static class Request {
        String method;
        String target;
        final Map<String, String> headers = new HashMap<>();
        String body = "";
        boolean secure;

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Request request = new Request();
            String[] parts = line.split(" ");
            request.method = parts[0];
            request.target = parts[1];
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            int length = Integer.parseInt(request.header("content-length").isEmpty() ? "0" : request.header("content-length"));
            request.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            return request;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
        }

        String header(String name) {
            return headers.getOrDefault(name, "");
        }

        String path() {
            int question = target.indexOf('?');
            return question < 0 ? target : target.substring(0, question);
        }

        /** The query's and the form body's parameters. */
        Map<String, String> parameters() {
            Map<String, String> parameters = new HashMap<>();
            int question = target.indexOf('?');
            String query = question < 0 ? "" : target.substring(question + 1);
            for (String pair : (query + "&" + body).split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            return parameters;
        }
    }
}
