// Replacement for the maker's recovery-email server: a plain-JDK HTTP server on this machine.
// Run: java RecoveryServer.java <port> <dataDir>
// POST /register        (email, version, model_no, os, country) -> {"message":"Success","unique_id":"..."}
// POST /forgot_password (email, type, value, unique_id)         -> {"message":"Success"}, mail to the given email written to
//                       <dataDir>/outbox/, for any unique id that /register issued
// Registrations are kept in <dataDir>/registrations.properties (email -> unique id).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class RecoveryServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Recovery server listening on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on the loopback address (port 0 picks a free port); the caller stops it.
     */
    public static HttpServer start(int port, final File dataDir) throws IOException {
        new File(dataDir, "outbox").mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String path = exchange.getRequestURI().getPath();
                int status = 200;
                String reply;
                if (path.equals("/register")) {
                    reply = register(dataDir, form);
                } else if (path.equals("/forgot_password")) {
                    reply = forgotPassword(dataDir, form);
                } else {
                    status = 404;
                    reply = message("Not found");
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static synchronized String register(File dataDir, Map<String, String> form) throws IOException {
        String email = form.get("email");
        if (email == null || email.isEmpty()) {
            return message("Missing field: email");
        }
        Properties registrations = loadRegistrations(dataDir);
        String uniqueId = UUID.randomUUID().toString();
        registrations.setProperty(email, uniqueId);
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dataDir, "registrations.properties")), StandardCharsets.UTF_8);
        registrations.store(writer, "Recovery email registrations: email = unique id");
        writer.close();
        return "{" + quote("message") + ":" + quote("Success") + "," + quote("unique_id") + ":" + quote(uniqueId) + "}";
    }

    private static synchronized String forgotPassword(File dataDir, Map<String, String> form) throws IOException {
        for (String key : new String[]{"email", "type", "value", "unique_id"}) {
            if (form.get(key) == null || form.get(key).isEmpty()) {
                return message("Missing field: " + key);
            }
        }
        // An install is known by the unique id it was issued; the mail goes to the address it sends now.
        if (!loadRegistrations(dataDir).containsValue(form.get("unique_id"))) {
            return message("Unique id was not issued here");
        }
        String mail = "To: " + form.get("email") + "\n"
                + "Date: " + new Date() + "\n"
                + "Subject: Your App Locker " + form.get("type") + "\n\n"
                + "Lock type: " + form.get("type") + "\n"
                + "Secret: " + form.get("value") + "\n";
        File file = new File(new File(dataDir, "outbox"), System.currentTimeMillis() + "-" + UUID.randomUUID() + ".txt");
        OutputStream out = new FileOutputStream(file);
        out.write(mail.getBytes(StandardCharsets.UTF_8));
        out.close();
        return message("Success");
    }

    private static Properties loadRegistrations(File dataDir) throws IOException {
        Properties registrations = new Properties();
        File file = new File(dataDir, "registrations.properties");
        if (file.exists()) {
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            registrations.load(reader);
            reader.close();
        }
        return registrations;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String message(String text) {
        return "{" + quote("message") + ":" + quote(text) + "}";
    }

    /**
     * Returns the text as a JSON string literal.
     */
    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
