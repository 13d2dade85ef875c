// Stands in for the firmware server: the firmware version list at firmware_version_rest_url and
// the firmware files it names, served on this machine from a folder of firmware files.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP server on 127.0.0.1:8089. GET /firmware/versions.json answers
 * {"modules":[{"name":model,"files":[{"type":..,"version":..,"uri":..}]}]}, built at each request
 * from the files in its folder named MNNNLVVV.BIN (model MNNN, module letter L: F firmware,
 * A activity, C codeplug, R radio; version VVV, leading zeros dropped), listing the newest version
 * of each module of each model. GET /firmware/files/NAME.BIN answers that file's bytes.
 */
public class FirmwareServer {

    public static final int PORT = 8089;
    private static final String LIST_PATH = "/firmware/versions.json";
    private static final String FILES_PATH = "/firmware/files/";
    private static final Pattern FILE_NAME = Pattern.compile("^(M[0-9]{3})([FACR])([A-Z0-9]{3})\\.BIN$");

    private final File _folder;
    private final List<String> _served = new ArrayList<>();
    private HttpServer _server;

    /** Serves the firmware files found in folder. */
    public FirmwareServer(File folder) {
        _folder = folder;
    }

    public void start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        _server.createContext("/firmware/", this::handle);
        _server.start();
    }

    public void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
    }

    /** The paths answered with 200 so far, in order. */
    public synchronized List<String> getServed() {
        return new ArrayList<>(_served);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (LIST_PATH.equals(path)) {
                send(exchange, 200, "application/json", versionList().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(FILES_PATH)) {
                String name = path.substring(FILES_PATH.length());
                File file = new File(_folder, name);
                if (FILE_NAME.matcher(name).matches() && file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject versionList() {
        // model -> module type -> {version, file name}
        Map<String, Map<String, String[]>> newest = new TreeMap<>();
        File[] files = _folder.listFiles();
        if (files != null) {
            for (File file : files) {
                Matcher m = FILE_NAME.matcher(file.getName());
                if (!file.isFile() || !m.matches()) {
                    continue;
                }
                String type = moduleType(m.group(2).charAt(0));
                String version = m.group(3).replaceFirst("^0+(?=.)", "");
                Map<String, String[]> modules = newest.computeIfAbsent(m.group(1), k -> new TreeMap<>());
                String[] known = modules.get(type);
                if (known == null || isNewer(version, known[0])) {
                    modules.put(type, new String[] {version, file.getName()});
                }
            }
        }
        JsonArray models = new JsonArray();
        for (Map.Entry<String, Map<String, String[]>> model : newest.entrySet()) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String[]> module : model.getValue().entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", module.getKey());
                entry.addProperty("version", module.getValue()[0]);
                entry.addProperty("uri", "http://127.0.0.1:" + PORT + FILES_PATH + module.getValue()[1]);
                list.add(entry);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("name", model.getKey());
            entry.add("files", list);
            models.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("modules", models);
        return json;
    }

    private static String moduleType(char letter) {
        switch (letter) {
            case 'F':
                return "firmware";
            case 'A':
                return "activity";
            case 'C':
                return "codeplug";
            default:
                return "radio";
        }
    }

    /** Numeric versions compare by value, others by text. */
    private static boolean isNewer(String version, String than) {
        if (version.matches("[0-9]+") && than.matches("[0-9]+")) {
            return Integer.parseInt(version) > Integer.parseInt(than);
        }
        return version.compareTo(than) > 0;
    }

    private synchronized void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (status == 200) {
            _served.add(exchange.getRequestURI().getPath());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
