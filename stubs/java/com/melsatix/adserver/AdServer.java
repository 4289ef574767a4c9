/*
 * Stand-in for the ad server, which cannot be had here. A small HTTP server on 127.0.0.1 that
 * answers the plug-in's requests from an inventory data file and records every request it gets.
 */
package com.melsatix.adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Paths under /v1/api: adslots (slot list for an app id), adrtb (ads for the requested slots),
 * sdkevent and log (gzip batches), globalinfo, heartbeat, grayrules. Also /media/NAME (placeholder
 * files) and /track (tracking hits). In the inventory, {server} stands for this server's base URL.
 */
public class AdServer {

    /**
     * One request as received; a gzip body is stored unzipped.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final JsonObject inventory;
    private final List<Request> received = new ArrayList<>();

    public AdServer(int port, File inventoryFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8);
        inventory = JsonParser.parseString(text.replace("{server}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests received so far on the given path.
     */
    public synchronized List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.contains("gzip") && raw.length > 0) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(), new String(raw, StandardCharsets.UTF_8));
        synchronized (this) {
            received.add(request);
        }
        try {
            if (path.startsWith("/media/")) {
                String name = path.substring("/media/".length());
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                send(exchange, 200, type, media(name));
            } else if (path.equals("/track")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/api/")) {
                String reply = api(path.substring("/v1/api/".length()), request);
                if (reply == null) {
                    send(exchange, 404, JSON, new byte[0]);
                } else {
                    send(exchange, 200, JSON, reply.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, JSON, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(String name, Request request) {
        switch (name) {
            case "adslots": {
                String appId = JsonParser.parseString(request.body).getAsJsonObject().get("app_id").getAsString();
                JsonObject app = inventory.getAsJsonObject("apps").getAsJsonObject(appId);
                if (app == null) {
                    return envelope(1001, "unknown app id " + appId, new JsonObject());
                }
                JsonObject data = new JsonObject();
                data.add("adslots", app.get("adslots"));
                return envelope(0, "ok", data);
            }
            case "adrtb": {
                JsonArray ads = new JsonArray();
                JsonObject stock = inventory.getAsJsonObject("ads");
                if (request.body.isEmpty()) {
                    for (String slot : stock.keySet()) {
                        ads.addAll(stock.getAsJsonArray(slot));
                    }
                } else {
                    JsonArray slots = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("adslots");
                    for (JsonElement slot : slots) {
                        JsonArray forSlot = stock.getAsJsonArray(slot.getAsJsonObject().get("adslot_id").getAsString());
                        if (forSlot != null) {
                            ads.addAll(forSlot);
                        }
                    }
                }
                ads = ads.deepCopy();
                for (JsonElement ad : ads) {
                    JsonObject object = ad.getAsJsonObject();
                    if (object.has("expires_in")) {
                        object.addProperty("expiration_time", System.currentTimeMillis() / 1000 + object.remove("expires_in").getAsLong());
                    }
                }
                if (ads.size() == 0) {
                    return envelope(2001, "no ad", new JsonObject());
                }
                JsonObject data = new JsonObject();
                data.add("ads", ads);
                return envelope(0, "ok", data);
            }
            case "heartbeat": {
                JsonObject data = new JsonObject();
                data.addProperty("server_time", System.currentTimeMillis() / 1000);
                return envelope(0, "ok", data);
            }
            case "grayrules":
                return envelope(0, "ok", inventory.getAsJsonObject("grayrules"));
            case "sdkevent":
            case "log":
            case "globalinfo":
                JsonParser.parseString(request.body);
                return envelope(0, "ok", new JsonObject());
            default:
                return null;
        }
    }

    private static String envelope(int errno, String errmsg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", errno);
        reply.addProperty("errmsg", errmsg);
        reply.add("data", data);
        return new Gson().toJson(reply);
    }

    /**
     * A plain placeholder: a small solid PNG for images, a titled page for HTML, text bytes for
     * videos and APKs.
     */
    private static byte[] media(String name) throws IOException {
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, new Color(0x1E88E5).getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        if (name.endsWith(".html")) {
            return ("<html><head><title>" + name + "</title></head><body>placeholder page</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the stand-in by itself: arguments port (0 for any) and inventory file.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/adserver/inventory.json");
        System.out.println("ad server stand-in at " + new AdServer(port, file).getBaseUrl());
    }
}
