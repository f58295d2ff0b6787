// Small working replacement for the app's own backgrounds server (the catalogue that
// BackgroundLoader.ServerBackgroundTask reads and BackgroundActivity downloads from), which cannot
// be had here. It serves, on 127.0.0.1 and the given port, /api/getbackgrounds.json: a JSON array
// built at each request from the image files in the given folder, one {"background": URL} entry
// per file, the URL being where this server serves that file (/backgrounds/<file>).
// Start: java -cp target/classes com.selrolin.stubs.BackgroundsCatalogueServer <port> <folder>
// then set BackgroundLoader.catalogueUrl to http://127.0.0.1:<port>/api/getbackgrounds.json.
package com.selrolin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class BackgroundsCatalogueServer {

    public static final String CATALOGUE_PATH = "/api/getbackgrounds.json";
    private static final String FILES_PATH = "/backgrounds/";

    private BackgroundsCatalogueServer() {
    }

    /** Starts the server on 127.0.0.1 and the port (0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, final File folder) throws IOException {
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals(CATALOGUE_PATH)) {
                    String base = "http://127.0.0.1:" + server.getAddress().getPort() + FILES_PATH;
                    StringBuilder json = new StringBuilder("[");
                    for (File file : imageFiles(folder)) {
                        String name = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
                        json.append(json.length() > 1 ? "," : "")
                                .append("{\"background\":\"").append(base).append(name).append("\"}");
                    }
                    send(exchange, 200, "application/json",
                            json.append("]").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.startsWith(FILES_PATH)) {
                    String name = path.substring(FILES_PATH.length());
                    for (File file : imageFiles(folder)) {
                        if (file.getName().equals(name)) {
                            send(exchange, 200, Files.probeContentType(file.toPath()),
                                    Files.readAllBytes(file.toPath()));
                            return;
                        }
                    }
                }
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static File[] imageFiles(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)"));
        return files == null ? new File[0] : files;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BackgroundsCatalogueServer <port> <folder>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backgrounds catalogue at http://127.0.0.1:" + server.getAddress().getPort()
                + CATALOGUE_PATH);
    }
}
