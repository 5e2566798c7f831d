/*
 * Stand-in for the collection server that the SDK posts its payloads to; the real server is outside
 * this project. It listens on 127.0.0.1, takes POSTs on any path, keeps each JSON body in arrival
 * order, prints it as one line and answers 200 with a JSON object that counts the bodies it holds.
 *
 * Alone:  java stubs/CollectorServer.java 8089   (port 0 picks a free one)
 * Tests and the example run use the same class in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CollectorServer {

    private final HttpServer server;
    private final List<String> received = new ArrayList<>();

    private CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int count;
            synchronized (received) {
                received.add(body);
                count = received.size();
            }
            System.out.println(body.replace('\n', ' '));
            byte[] answer = ("{\"received\":" + count + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks a free port. */
    public static CollectorServer start(int port) throws IOException {
        CollectorServer collector = new CollectorServer(port);
        collector.server.start();
        return collector;
    }

    /** The URL to point the SDK's collectionUrl at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/formAnalytics/";
    }

    /** The bodies received so far, in arrival order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectorServer collector = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Collecting at " + collector.url());
    }
}
