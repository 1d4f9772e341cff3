/*
 * Stand-in for the public IP address services that MyIP (002_jip) asks: no outside service can be
 * reached here. A small HTTP server on 127.0.0.1 that answers every request with the caller's own
 * address, as one line of text, as such a service does.
 *
 * Start: java stubs/PublicIpService.java PORT
 * Then:  java -Djip.services=http://127.0.0.1:PORT/ -jar 002_jip/target/JIP.jar
 */
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class PublicIpService {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("PublicIpService listening on 127.0.0.1:" + args[0]);
    }
}
