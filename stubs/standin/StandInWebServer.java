// Stand-in for the app's web servers (the *.example hosts, which can't be had): one JDK
// HttpServer (port 80) and HttpsServer (port 443) on 127.0.0.1. A GET answers with the file
// data/<host>/<path> beside this class (the query is ignored); a SOAP POST to an .asmx service
// answers with a list whose entries are the lines of data/<host>/<service path>/<method>.txt
// (an empty list when there is no such file). The JVM reaches it through
// -Djdk.net.hosts.file=stubs/standin/hosts, and trusts its certificate through
// -Djavax.net.ssl.trustStore=target/standin/truststore.p12 (password "standin"); the build
// (aapt.sh) makes that trust store and the server's key store beside it with keytool.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInWebServer implements HttpHandler {
    static final String PASSWORD = "standin";
    private static boolean started;
    private final File dataRoot;

    private StandInWebServer(File dataRoot) {
        this.dataRoot = dataRoot;
    }

    /** Starts both servers once per JVM; a second call, or ports already taken by it, do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        File data = new File(System.getProperty("standin.data", "stubs/standin/data")).getAbsoluteFile();
        File keyStore = new File(System.getProperty("standin.keystore", "target/standin/keystore.p12"));
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        StandInWebServer handler = new StandInWebServer(data);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", handler);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            https.createContext("/", handler);
            https.start();
        } catch (BindException e) {
            // Fine when another class loader of this JVM (another test sandbox) started it already;
            // not when the ports can't be had (ports below 1024 need root).
            try (Socket probe = new Socket(loopback, 80)) {
                probe.getPort();
            } catch (IOException notRunning) {
                throw e;
            }
        }
        started = true;
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            StringBuilder path = new StringBuilder(host);
            for (String segment : exchange.getRequestURI().getPath().split("/")) {
                if (!segment.isEmpty() && !segment.equals("..")) {
                    path.append('/').append(segment);
                }
            }
            if ("POST".equals(exchange.getRequestMethod()) && path.toString().endsWith(".asmx")) {
                answerSoap(exchange, new File(dataRoot, path.toString()));
                return;
            }
            File file = new File(dataRoot, path.toString());
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerSoap(HttpExchange exchange, File service) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
        Element body = (Element) request.getElementsByTagNameNS("*", "Body").item(0);
        Element method = firstElement(body);
        String name = method.getLocalName();
        String namespace = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
        File list = new File(service, name + ".txt");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(name).append("Response xmlns=\"").append(escape(namespace)).append("\">")
                .append('<').append(name).append("Result>");
        if (list.isFile()) {
            List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (!line.trim().isEmpty()) {
                    xml.append("<string>").append(escape(line.trim())).append("</string>");
                }
            }
        }
        xml.append("</").append(name).append("Result></").append(name).append("Response></soap:Body></soap:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/json; charset=utf-8";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
