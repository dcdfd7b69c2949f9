package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the SDK's backend, which can't be had: a small HTTP server on this machine's
 * loopback that serves what app/api/ApiService.java and app/liveness/api/LivenessApi.java call,
 * under {@link #BASE} and at the host root (paths with a leading slash), plus the presigned upload
 * target ({@code /upload}) that the storage/url/* answers hand out. Each session lives by its
 * token, created by the partner-side {@code POST /partner/token} (or {@link #newToken()}); every
 * answer is built from that session's state. Unknown or cancelled tokens get HTTP 401 with
 * {@code {"identifier":"TOKEN_NOT_VALID","message":...}}; the liveness licence is always refused.
 * Use: {@code new GallazaBackend(port).start()} ... {@code stop()}, or {@code main(port)}.
 */
public class GallazaBackend {
    public static final String BASE = "/api/";
    public static final String TOKEN_NOT_VALID = "TOKEN_NOT_VALID";
    static final int ATTEMPTS = 3;

    /** One identification session; read-only for tests (the server writes it). */
    public static class Session {
        public final String token;
        public boolean started, cancelled;
        public String platform, country, documentType;
        /** Photos by the step name the SDK sent (FRONT, BACK, FACE, ...). */
        public final Map<String, byte[]> photos = new LinkedHashMap<>();
        /** Other files (the recording zips) by the key the SDK sent. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** A fresh id for each photo upload, by step. */
        public final Map<String, String> processingIds = new HashMap<>();
        public String processingStatus = "NOT_STARTED", processingId;
        public int processStarts;
        public String livenessSessionToken, enrollmentId, idScanId;
        /** The face map and the audit-trail pictures of the last liveness check. */
        public byte[] livenessFaceMap;
        public List<byte[]> livenessAuditTrail = new ArrayList<>();

        Session(String token) { this.token = token; }
    }

    /** What partner/info answers (PartnerInfoDTO). */
    public static class Partner {
        public boolean canUpload = true;
        public String country;
        public List<String> countriesBlacklist = new ArrayList<>();
        public boolean zoomLiveliness, useZoomIdCheck, smartEnginesMobile;
        public int percentOfDocScanning;
        public boolean residencePermitAndIdCard, recordIdentification;
        public boolean isShowDocumentSelection = true;
        public Personalisation personalisation = new Personalisation();
        public boolean reviewSuccessful, reviewFailed, showInstruction = true;
        public boolean skipCountrySelection, skipDocumentOnboarding, skipDocumentSelection, skipWaitingForResults;
    }

    public static class Personalisation {
        public boolean showBranding, showLogo = true, immediateRedirect;
    }

    record Target(Session session, String name, boolean zip, String signature) { }

    static class Refusal extends RuntimeException {
        final int code;
        final String identifier;

        Refusal(int code, String identifier, String message) {
            super(message);
            this.code = code;
            this.identifier = identifier;
        }
    }

    /** The country that other/geoip-country answers. */
    public String geoCountry = "LT";
    public final Partner partner = new Partner();
    /** The document types served by document/list, with their steps. */
    public final Map<String, List<String>> documents = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Target> targets = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;

    public GallazaBackend(int port) throws IOException {
        documents.put("PASSPORT", List.of("FRONT", "FACE"));
        documents.put("ID_CARD", List.of("FRONT", "BACK", "FACE"));
        documents.put("RESIDENCE_PERMIT", List.of("FRONT", "BACK", "FACE"));
        documents.put("DRIVER_LICENSE", List.of("FRONT", "BACK", "FACE"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        GallazaBackend backend = new GallazaBackend(Integer.parseInt(args[0])).start();
        System.out.println("http://localhost:" + backend.port() + BASE);
    }

    public GallazaBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(token));
        return token;
    }

    public synchronized Session session(String token) {
        return sessions.get(token);
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith(BASE)) path = path.substring(BASE.length() - 1);
            byte[] in = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            JsonObject b = type.startsWith("application/json") && in.length > 0
                    ? JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject() : new JsonObject();
            Map<String, String> q = new HashMap<>();
            String query = x.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
            }
            if (q.containsKey("authToken")) b.addProperty("authToken", q.get("authToken"));
            send(x, 200, route(path, b, in, type, "http://" + x.getRequestHeaders().getFirst("Host")));
        } catch (RuntimeException e) {
            Refusal r = e instanceof Refusal ? (Refusal) e : new Refusal(500, "SERVER_ERROR", String.valueOf(e));
            send(x, r.code, map("identifier", r.identifier, "message", r.getMessage()));
        }
    }

    private Object route(String path, JsonObject b, byte[] in, String type, String host) {
        Session s;
        switch (path) {
            case "/partner/token":
                return map("authToken", newToken());
            case "/partner/result":
                return result(find(b, true));
            case "/other/geoip-country":
                return map("countryCode", geoCountry);
            case "/liveliness/license/mobile":
                throw new Refusal(403, "LIVENESS_LICENSE_NOT_VALID", "No liveness licence here");
            case "/upload":
                upload(multipart(type, in));
                return null;
            case "/identification/get/redirect-url":
                s = find(b, true);
                Object status = result(s).get("identificationStatus");
                Boolean success = s.cancelled ? Boolean.FALSE : status == null ? null : status.equals("APPROVED");
                return map("redirectUrl", host + "/partner/result?authToken=" + s.token, "success", success);
        }
        s = find(b, false);
        switch (path) {
            case "/token/start-session":
                s.started = true;
                return map("authToken", s.token, "started", s.started);
            case "/identification/set/platform":
                s.platform = str(b, "platform");
                return map("authToken", s.token, "platform", s.platform);
            case "/identification/set/country":
                s.country = str(b, "country");
                return map("country", s.country);
            case "/document/set":
                s.documentType = str(b, "documentType");
                return map("documentType", s.documentType);
            case "/document/list":
                List<Object> list = new ArrayList<>();
                documents.forEach((k, v) -> list.add(map("type", k, "stepEnums", v)));
                return list;
            case "/document/get":
                boolean front = s.photos.containsKey("FRONT");
                return map("documentType", front ? s.documentType : null, "country", front ? s.country : null,
                        "identificationSteps", front ? documents.get(s.documentType) : null,
                        "processingId", s.processingId, "frontProcessingId", s.processingIds.get("FRONT"),
                        "backProcessingId", s.processingIds.get("BACK"));
            case "/partner/info":
                return partner;
            case "/identification/start-process":
                s.processingStatus = "PROCESSING";
                s.processStarts++;
                s.processingId = UUID.randomUUID().toString();
                return map("processingStatus", s.processingStatus, "processingId", s.processingId);
            case "/identification/get/result":
                return result(s);
            case "/identification/cancel":
                s.cancelled = true;
                return map("cancelled", s.cancelled);
            case "/storage/store/upload":
            case "/storage/store/stream":
                byte[] photo = Base64.getMimeDecoder().decode(str(b, "base64"));
                photo(s, str(b, "step"), photo);
                return map("step", str(b, "step"), "size", photo.length);
            case "/storage/url/upload":
            case "/storage/url/stream":
            case "/storage/url/videozip":
                String key = UUID.randomUUID().toString(), signature = UUID.randomUUID().toString();
                targets.put(key, new Target(s, str(b, "step"), path.endsWith("zip"), signature));
                // A presigned POST to S3 carries a Base64 policy and a signature that S3 checks
                // against that policy with the secret key behind AWSAccessKeyId. In this stub,
                // AWSAccessKeyId is the session token, the policy field holds only the step name
                // and is never read, and the signature is a random value that upload() compares
                // byte for byte.
                return map("url", host + "/upload", "fields",
                        map("key", key, "AWSAccessKeyId", s.token, "signature", signature, "policy", str(b, "step")));
            case "/liveliness/session-token":
                s.livenessSessionToken = UUID.randomUUID().toString();
                return map("sessionToken", s.livenessSessionToken);
            case "/liveliness/enrollment":
                s.enrollmentId = str(b, "enrollmentIdentifier");
                return map("enrollmentIdentifier", s.enrollmentId, "sessionId", str(b, "sessionId"));
            case "/liveliness/check":
                s.livenessFaceMap = Base64.getMimeDecoder().decode(str(b, "livenessSessionDataBase64"));
                s.livenessAuditTrail.clear();
                b.getAsJsonArray("livenessAuditTrailsBase64").forEach(e -> s.livenessAuditTrail.add(Base64.getMimeDecoder().decode(e.getAsString())));
                return map("faceMapSize", s.livenessFaceMap.length, "auditTrail", s.livenessAuditTrail.size());
            case "/liveliness/verify-id":
                if (s.enrollmentId == null) throw new Refusal(400, "ENROLLMENT_MISSING", "No enrollment for this token");
                s.idScanId = str(b, "enrollmentIdentifier");
                return map("enrollmentIdentifier", s.enrollmentId, "idScanIdentifier", s.idScanId);
        }
        throw new Refusal(404, "NOT_FOUND", path);
    }

    /** The session of the body's authToken (or token); refuses unknown and cancelled ones. */
    private Session find(JsonObject b, boolean cancelledToo) {
        String token = str(b, "authToken") != null ? str(b, "authToken") : str(b, "token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.cancelled && !cancelledToo) throw new Refusal(401, TOKEN_NOT_VALID, "Unknown or cancelled token");
        return s;
    }

    private void photo(Session s, String step, byte[] data) {
        s.photos.put(step, data);
        s.processingIds.put(step, UUID.randomUUID().toString());
    }

    /** Stores a presigned POST (form fields key, signature, ..., file) under the target's name. */
    private void upload(Map<String, byte[]> parts) {
        Target t = targets.get(new String(parts.getOrDefault("key", new byte[0]), UTF_8));
        // Where S3 refuses a POST, it answers with an XML error document. Every refusal here is
        // 403 with the JSON body built in handle(), whether the key is unknown, the session is
        // cancelled, the file part is missing or the signature differs.
        if (t == null || t.session.cancelled || !parts.containsKey("file")
                || !Arrays.equals(t.signature.getBytes(UTF_8), parts.get("signature"))) {
            throw new Refusal(403, "UPLOAD_NOT_ALLOWED", "Unknown upload key or signature");
        }
        if (t.zip) t.session.files.put(t.name, parts.get("file"));
        else photo(t.session, t.name, parts.get("file"));
    }

    /**
     * The identification result. Processing started by start-process is finished (judged) at the
     * next result query: approved when every step of the document type has a photo.
     */
    private Map<String, Object> result(Session s) {
        if (s.processingStatus.equals("PROCESSING")) s.processingStatus = "FINISHED";
        List<String> steps = documents.getOrDefault(String.valueOf(s.documentType), List.of());
        List<String> missing = steps.stream().filter(step -> !s.photos.containsKey(step)).toList();
        Map<String, Boolean> retake = new LinkedHashMap<>();
        for (String step : List.of("FRONT", "BACK", "FACE")) {
            if (steps.contains(step)) retake.put(step, s.photos.containsKey(step));
        }
        boolean done = s.processingStatus.equals("FINISHED"), ok = !steps.isEmpty() && missing.isEmpty();
        return map("processingStatus", s.processingStatus,
                "identificationStatus", done ? (ok ? "APPROVED" : "DENIED") : null,
                "retakeSteps", retake,
                "errorMessage", done && !ok ? map("en", steps.isEmpty() ? "No document type set"
                        : "Not uploaded: " + String.join(", ", missing)) : null,
                "attemptsLeft", String.valueOf(Math.max(0, ATTEMPTS - s.processStarts)),
                "manualReviewed", done, "manualApproved", done && ok);
    }

    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
        }
        return parts;
    }

    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void send(HttpExchange x, int code, Object body) throws IOException {
        byte[] out = body == null ? null : gson.toJson(body).getBytes(UTF_8);
        if (out != null) x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(out == null ? 204 : code, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }
}
