package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server (JDK HttpServer + Gson)
 * on 127.0.0.1, its state loaded from stubs/server/seed.json and kept in memory while it runs.
 *
 * Every answer is {"code":0,"msg":"ok","data":...}; a failure has a non-zero code and a message
 * (401: the access token is missing or unknown; 402: it has timed out). Every call checks the
 * "access-token" parameter (query or form) except the open ones (sign-in); the tokens are the
 * state's "sessions" ({token, userId, expires}). Files under /files/ are served from
 * stubs/server/files, or made on the fly: NAME.wav a short silence, NAME.png a solid square. A PUT
 * keeps its body under its path (the speech engine's recordings on its audio host, e.g.
 * /APPLICATION_ID/TOKEN) and a GET of that path serves it back.
 *
 * Adding an area's calls: write stubserver/<Area>Routes.java implementing Routes, and in
 * register(server) add one line per call, e.g.
 *     server.get("task/list", call -> ...);   // call.user: the signed-in user (seed "users" entry)
 *     server.post("task/save", call -> ...);  // call.param("x") / call.require("x"); return data
 * Return the answer's data (any object, turned into JSON by Gson), or throw new StubServer.Fail(
 * code, msg). Read and change the state through server.state() / list(key) / find(key, id). The
 * class is found at start by its name (no list to edit); add the data it starts from to seed.json.
 * Run alone: java -cp target/test-classes:GSON_JAR stubserver.StubServer [port]
 */
public class StubServer {

    /** The code of a call with a missing or unknown access token. */
    public static final int CODE_TOKEN_INVALID = 401;
    /** The code of a call whose access token has timed out. */
    public static final int CODE_TOKEN_TIME_OUT = 402;
    /** How long a token lasts. */
    public static final long TOKEN_MILLIS = 7L * 24 * 3600 * 1000;

    /** What a route answers with. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A failure the app receives as a server code and message. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query and form or JSON body) and the signed-in user. */
    public static class Call {
        public final Map<String, String> params;
        public JsonObject user;

        Call(Map<String, String> params) {
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(1000, "缺少参数 " + name);
            }
            return value;
        }
    }

    private static final Gson GSON = new Gson();
    private static final String SHARED = "stubserver.port.";

    /** This class loader's server (see start). */
    private static StubServer sStarted;

    private final JsonObject mState;
    private final File mFiles;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Boolean> mOpen = new HashMap<>();
    private final Map<String, Handler> mPages = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();

    private StubServer(File dir) throws IOException {
        mState = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mFiles = new File(dir, "files");
        registerAreas();
    }

    /**
     * Starts the server on 127.0.0.1:port with the seed state of stubs/server, or, when this class
     * loader started it already, answers that one. Robolectric loads this class once per sandbox,
     * so the port is bound once per JVM (kept in the system properties) and its requests go to
     * the server whose start ran last.
     */
    public static synchronized StubServer start(int port) {
        try {
            if (sStarted == null) {
                sStarted = new StubServer(new File("stubs/server"));
            }
            shared(port).set(sStarted::serve);
            return sStarted;
        } catch (IOException e) {
            throw new IllegalStateException("stub server on port " + port, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static AtomicReference<HttpHandler> shared(int port) throws IOException {
        Properties system = System.getProperties();
        synchronized (system) {
            AtomicReference<HttpHandler> handler = (AtomicReference<HttpHandler>) system.get(SHARED + port);
            if (handler == null) {
                AtomicReference<HttpHandler> target = new AtomicReference<>();
                HttpServer http = bind(port);
                http.createContext("/", exchange -> target.get().handle(exchange));
                http.start();
                system.put(SHARED + port, target);
                handler = target;
            }
            return handler;
        }
    }

    /** Binds the port, waiting up to 3 minutes while another run on this machine holds it. */
    private static HttpServer bind(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (tries >= 90) {
                    throw e;
                }
                if (tries == 0) {
                    System.err.println("stub server: port " + port + " is busy, waiting");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Port: the argument, else the one of base_url in src/main/assets/server.properties. */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/server.properties")) {
                properties.load(in);
            }
            port = URI.create(properties.getProperty("base_url")).getPort();
        }
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    /** Registers every stubserver.*Routes class found beside this one (a class folder). */
    private void registerAreas() {
        java.net.URL url = StubServer.class.getResource("StubServer.class");
        String[] names;
        try {
            names = new File(url.toURI()).getParentFile().list();
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            throw new IllegalStateException("stubserver classes are not in a folder: " + url, e);
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.endsWith("Routes.class") || name.contains("$")) {
                continue;
            }
            try {
                Class<?> type = Class.forName("stubserver." + name.substring(0, name.length() - ".class".length()));
                if (Routes.class.isAssignableFrom(type) && !type.isInterface()) {
                    ((Routes) type.getDeclaredConstructor().newInstance()).register(this);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    // ---- for the areas' routes

    /** A GET call that needs a valid token. The path has no leading '/', as Retrofit's. */
    public void get(String path, Handler handler) {
        mRoutes.put("GET " + path, handler);
    }

    /** A POST call that needs a valid token. */
    public void post(String path, Handler handler) {
        mRoutes.put("POST " + path, handler);
    }

    /** A call that needs no token (sign-in). */
    public void open(String method, String path, Handler handler) {
        mRoutes.put(method + " " + path, handler);
        mOpen.put(method + " " + path, true);
    }

    /** A page under files/ made from the state: the handler answers its HTML (no token needed). */
    public void page(String name, Handler handler) {
        mPages.put(name, handler);
    }

    public JsonObject state() {
        return mState;
    }

    /** The state's array under key (made empty when missing). */
    public JsonArray list(String key) {
        if (!mState.has(key)) {
            mState.add(key, new JsonArray());
        }
        return mState.getAsJsonArray(key);
    }

    /** The object with "id" == id in the state's array under key, or null. */
    public JsonObject find(String key, String id) {
        for (JsonElement element : list(key)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.get("id").getAsString().equals(id)) {
                return object;
            }
        }
        return null;
    }

    /** A new access token for the user. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("userId", user.get("id").getAsString());
        session.addProperty("expires", System.currentTimeMillis() + TOKEN_MILLIS);
        list("sessions").add(session);
        return token;
    }

    /** The signed-in user of the token; fails with 401 (unknown) or 402 (timed out). */
    private JsonObject userOf(String token) {
        for (JsonElement element : list("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("token").getAsString().equals(token)) {
                if (session.get("expires").getAsLong() < System.currentTimeMillis()) {
                    throw new Fail(CODE_TOKEN_TIME_OUT, "登录超时，请重新登录");
                }
                JsonObject user = find("users", session.get("userId").getAsString());
                if (user != null) {
                    return user;
                }
            }
        }
        throw new Fail(CODE_TOKEN_INVALID, "登录失效，请重新登录");
    }

    // ---- serving

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
                return;
            }
            if ("PUT".equals(exchange.getRequestMethod())) {
                mUploads.put(path, readAll(exchange.getRequestBody()));
                answer(exchange, 200, fail(0, "ok"));
                return;
            }
            if (mUploads.containsKey(path)) {
                send(exchange, 200, "audio/wav", mUploads.get(path));
                return;
            }
            String key = exchange.getRequestMethod() + " " + path;
            Handler handler = mRoutes.get(key);
            if (handler == null) {
                answer(exchange, 404, fail(404, "没有这个接口: " + key));
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            } else if (type != null && type.startsWith("application/json") && body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        params.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
            Call call = new Call(params);
            if (!mOpen.containsKey(key)) {
                call.user = userOf(params.get("access-token"));
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("msg", "ok");
            result.add("data", GSON.toJsonTree(handler.handle(call)));
            answer(exchange, 200, result);
        } catch (Fail e) {
            answer(exchange, 200, fail(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, fail(500, String.valueOf(e)));
        }
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject result) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void serveFile(HttpExchange exchange, String name) throws Exception {
        File file = new File(mFiles, name);
        if (mPages.containsKey(name)) {
            Map<String, String> query = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            byte[] html = String.valueOf(mPages.get(name).handle(new Call(query))).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "text/html; charset=utf-8", html);
        } else if (!name.contains("..") && file.isFile()) {
            String type = name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else if (name.endsWith(".wav")) {
            send(exchange, 200, "audio/wav", silence());
        } else if (name.endsWith(".png")) {
            send(exchange, 200, "image/png", square(name.hashCode()));
        } else {
            answer(exchange, 404, fail(404, "没有这个文件: " + name));
        }
    }

    /** Half a second of 16 kHz mono 16-bit silence. */
    private static byte[] silence() {
        int samples = 8000;
        int dataSize = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return b.array();
    }

    /** A 64x64 PNG of one colour (picked from the name). */
    private static byte[] square(int seed) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (size * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (0x40 | (seed & 0x7f));
                raw[i + 1] = (byte) (0x80 | ((seed >> 8) & 0x3f));
                raw[i + 2] = (byte) (0xa0 | ((seed >> 16) & 0x3f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
