/*
 * Stand-in for the more-apps server, an ad (cross-promotion) service that can't be had here; not
 * the real service. It answers POST /exit.php with the JSON apps file it is given, when the form
 * carries "packagename", and serves GET of the files beside that apps file (the icons).
 * Run alone: java stubs/moreapps/MoreAppsServer.java <apps file>   (port 80)
 */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MoreAppsServer {

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), 80);
    }

    public static HttpServer start(Path appsFile, int port) throws IOException {
        Path file = appsFile.toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, file);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path appsFile) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/exit.php")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String packagename = formField(form, "packagename");
            System.out.println("POST /exit.php packagename=" + packagename);
            if (packagename == null) {
                send(exchange, 400, "packagename is missing".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(appsFile));
            }
            return;
        }
        System.out.println(method + " " + path);
        Path folder = appsFile.getParent();
        Path file = folder.resolve(path.substring(1)).normalize();
        if (method.equals("GET") && file.getParent().equals(folder) && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
