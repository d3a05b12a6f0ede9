// Stands in for the events backend that RestApiModule's endpoint names (it cannot be had here),
// for the photo bucket AmazonS3Tool uploads to and for Keen's event API. A small HTTP server on
// loopback that answers every RestClient call from a JSON data file (stubs/demo.json), keeps what
// was done in memory and computes each answer from both.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubBackend {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<String> NETWORKS = Arrays.asList("brivivel", "twitter", "facebook", "google", "linkedin");

    private final HttpServer mServer;
    /** stage id -> {config, events (an application's event ids) | event, code, attendees, timeline, tickets} */
    private final ObjectNode mStages;
    /** user id -> {id, email, password, tokens, profile, badges, briefcase} */
    private final Map<String, ObjectNode> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    /** user id ("" when signed out) -> stage ids unlocked by code or checked in to */
    private final Map<String, Set<String>> mAttended = new HashMap<>();
    /** stage id -> user id -> badge id, in check-in order */
    private final Map<String, Map<String, String>> mCheckins = new HashMap<>();
    private final Map<String, byte[]> mUploads = new LinkedHashMap<>();
    private final Map<String, List<JsonNode>> mKeen = new LinkedHashMap<>();
    private int mNextId;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubBackend(InputStream data) throws IOException {
        ObjectNode root = (ObjectNode) MAPPER.readTree(data);
        mStages = (ObjectNode) root.get("stages");
        for (JsonNode u : root.path("users")) {
            mUsers.put(u.get("id").asText(), (ObjectNode) u);
            for (JsonNode t : u.path("tokens")) {
                mTokens.put(t.asText(), u.get("id").asText());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StubBackend start(InputStream data) throws IOException {
        return new StubBackend(data);
    }

    public static StubBackend start(File data) throws IOException {
        try (InputStream in = new FileInputStream(data)) {
            return new StubBackend(in);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Keen events posted so far, by collection. */
    public synchronized Map<String, List<JsonNode>> keenEvents() {
        Map<String, List<JsonNode>> copy = new LinkedHashMap<>();
        mKeen.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
        return copy;
    }

    /** Uploaded files by name. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(mUploads);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonNode answer;
        byte[] out = null;
        try (InputStream in = ex.getRequestBody()) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceFirst("^/v4/", "/");
            byte[] body = readAll(in);
            List<String> p = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    p.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            if (path.startsWith("/upload/")) {
                String name = path.substring("/upload/".length());
                if (method.equals("PUT")) {
                    // Any PUT is stored without checking credentials or a signature; S3 refuses
                    // unauthenticated writes unless the bucket's policy allows them.
                    mUploads.put(name, body);
                    out = new byte[0];
                } else if ((out = mUploads.get(name)) == null) {
                    // A missing upload answers 404 with a JSON message body here; S3 reports a
                    // missing key as an XML error document.
                    throw new Fail(404, "No such file");
                }
                answer = null;
            } else if (p.size() == 5 && p.get(0).equals("3.0") && p.get(1).equals("projects") && p.get(3).equals("events")) {
                // Keen: POST /3.0/projects/{project}/events/{collection}
                mKeen.computeIfAbsent(p.get(4), k -> new ArrayList<>()).add(MAPPER.readTree(body));
                // Events are stored without looking at any API key; Keen itself refuses an event
                // sent without a valid write key.
                answer = MAPPER.createObjectNode().put("created", true);
            } else {
                JsonNode json = body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
                answer = route(method, p, query(ex.getRequestURI().getRawQuery()), json,
                        ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("x-user-token"),
                        ex.getRequestHeaders().getFirst("x-kitapps-application-signature"));
            }
        } catch (Fail f) {
            code = f.code;
            answer = message(f.getMessage());
        } catch (Exception e) {
            code = e instanceof IOException ? 400 : 500;
            answer = message(String.valueOf(e));
        }
        if (answer != null) {
            out = MAPPER.writeValueAsBytes(answer);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        } else {
            // Uploads are always served back as image/jpeg, whatever was stored; S3 returns the
            // content type given when the object was put.
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonNode route(String method, List<String> p, Map<String, String> q, JsonNode body,
                           String authorization, String token, String signature) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw new Fail(401, "Missing Basic authorization");
        }
        if (signature == null || !signature.matches("[0-9a-f]{64}")) {
            throw new Fail(403, "Missing application signature");
        }
        // The call's key: the method and the path with its id replaced by "*".
        String id = null;
        StringBuilder key = new StringBuilder(method);
        for (int i = 0; i < p.size(); i++) {
            boolean isId = i == 1 && (p.get(0).equals("stages") || p.get(0).equals("apps"))
                    || i == 2 && p.get(0).equals("profile");
            if (isId) {
                id = p.get(i);
            }
            key.append(' ').append(isId ? "*" : p.get(i));
        }
        ObjectNode stage = null;
        if (id != null && !p.get(0).equals("profile")) {
            stage = stage(id);
            checkSignature(id, signature);
        } else {
            checkSignature(null, signature);
        }
        ObjectNode me = token == null ? null : mUsers.get(mTokens.get(token));
        switch (key.toString()) {
            case "GET stages * config":
                return stage.get("config");
            case "GET apps * events": {
                ObjectNode answer = MAPPER.createObjectNode();
                ArrayNode items = answer.putArray("items");
                for (String eventId : eventIds(id)) {
                    items.add(event(eventId, me));
                }
                return answer;
            }
            case "POST apps * events code":
                for (String eventId : eventIds(id)) {
                    if (stage(eventId).has("code") && stage(eventId).get("code").asText().equals(text(body, "code"))) {
                        attended(me).add(eventId);
                        return event(eventId, me);
                    }
                }
                throw new Fail(404, "Wrong event code");
            case "GET stages * attendees":
                return attendees(id);
            case "GET stages * attendees me":
                return myAttendee(id, me);
            case "GET stages * attendees recent": {
                List<JsonNode> recent = new ArrayList<>();
                attendees(id).forEach(recent::add);
                Collections.reverse(recent);
                return items(recent);
            }
            case "GET stages * tweets recent":
                return items(featureItems(stage, "twitter"));
            case "GET stages * news recent":
                return items(featureItems(stage, "news"));
            case "GET stages * timeline":
                return timeline(stage, q.get("before"), q.get("after"), Integer.parseInt(q.getOrDefault("limit", "-1")));
            case "POST stages * checkin":
                return checkin(id, user(me), text(body, "badgeId"));
            case "POST stages * checkout":
                user(me);
                checkins(id).remove(me.get("id").asText());
                return ok();
            case "POST stages * eventbrite barcode":
            case "POST stages * eventbrite order":
                return ticket(stage, body);
            case "POST stages * eventbrite checkin":
                user(me);
                ticket(stage, body);
                return checkin(id, me, text(body, "badgeId"));
            case "POST auth signup":
                return signup(me, token, text(body, "email"), text(body, "password"));
            case "POST auth logout":
                user(me);
                mTokens.remove(token);
                return ok();
            case "GET profile":
                return user(me).get("profile");
            case "POST profile settings":
                ((ObjectNode) user(me).get("profile")).with("settings").put(text(body, "key"), text(body, "value"));
                return ok();
            case "POST profile social *":
            case "DELETE profile social *": {
                if (!NETWORKS.contains(id)) {
                    throw new Fail(404, "Unknown network " + id);
                }
                ObjectNode profile = (ObjectNode) user(me).get("profile");
                if (method.equals("POST")) {
                    profile.with("social").put(id, text(body, "id"));
                    profile.with("settings").put(id + "_metadata", text(body, "metadata"));
                } else {
                    profile.with("social").remove(id);
                    profile.with("settings").remove(id + "_metadata");
                }
                return ok();
            }
            case "GET profile badges":
                return user(me).withArray("badges");
            case "POST profile badges": {
                ObjectNode badge = user(me).withArray("badges").addObject();
                badge.put("id", "badge-" + ++mNextId);
                badge.put("rev", "1");
                badge.set("attrs", attrs(body));
                badge.putObject("settings");
                return badge;
            }
            case "PUT profile badges *": {
                ObjectNode badge = badge(user(me), id);
                if (!badge.path("rev").asText().equals(text(body, "rev"))) {
                    throw new Fail(409, "The badge was changed meanwhile");
                }
                badge.put("rev", String.valueOf(Integer.parseInt(badge.path("rev").asText("0")) + 1));
                badge.set("attrs", attrs(body));
                return badge;
            }
            case "POST profile badges * settings":
                badge(user(me), id).with("settings").put(text(body, "key"), Boolean.parseBoolean(text(body, "value")));
                return ok();
            case "PUT profile briefcase": {
                ArrayNode list = user(me).withArray("briefcase");
                for (JsonNode entry : body) {
                    int i = 0;
                    while (i < list.size() && !(briefcaseKey(list.get(i)).equals(briefcaseKey(entry)))) {
                        i++;
                    }
                    if (i < list.size()) {
                        list.set(i, entry);
                    } else {
                        list.add(entry);
                    }
                }
                return list;
            }
            default:
                throw new Fail(404, "No such call: " + key);
        }
    }

    private ObjectNode stage(String id) {
        if (!mStages.has(id)) {
            throw new Fail(404, "Unknown stage " + id);
        }
        return (ObjectNode) mStages.get(id);
    }

    /** Any stage of the same application may sign a call about a stage, any stage of the data one about none (id null). */
    private void checkSignature(String id, String signature) {
        Set<String> family = new HashSet<>();
        for (Iterator<String> it = mStages.fieldNames(); it.hasNext(); ) {
            String app = it.next();
            List<String> events = eventIds(app);
            if (id == null || app.equals(id) || events.contains(id)) {
                family.add(app);
                family.addAll(events);
            }
        }
        for (String stage : family) {
            if (sign("app." + stage).equals(signature)) {
                return;
            }
        }
        throw new Fail(403, "Wrong application signature");
    }

    /** An application's events, or the stage itself when it is one event. */
    private List<String> eventIds(String id) {
        List<String> ids = new ArrayList<>();
        if (stage(id).has("events")) {
            stage(id).get("events").forEach(e -> ids.add(e.asText()));
        } else if (stage(id).has("event")) {
            ids.add(id);
        }
        return ids;
    }

    /** The items of the stage's features of a type: recent tweets and news. */
    private static List<JsonNode> featureItems(ObjectNode stage, String type) {
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode feature : stage.path("config").path("data").path("features")) {
            if (type.equals(feature.path("type").asText())) {
                feature.path("items").forEach(items::add);
            }
        }
        return items;
    }

    private ObjectNode event(String id, ObjectNode me) {
        ObjectNode event = stage(id).get("event").deepCopy();
        boolean attended = attended(me).contains(id);
        event.put("attended", attended);
        if (stage(id).has("code") && !attended) {
            event.putObject("hidden").put("status", true).put("by", "code");
        } else {
            event.putNull("hidden");
        }
        event.set("attendee", myAttendee(id, me));
        return event;
    }

    private Set<String> attended(ObjectNode user) {
        return mAttended.computeIfAbsent(user == null ? "" : user.get("id").asText(), k -> new HashSet<>());
    }

    private Map<String, String> checkins(String stageId) {
        return mCheckins.computeIfAbsent(stageId, k -> new LinkedHashMap<>());
    }

    private ArrayNode attendees(String stageId) {
        ArrayNode list = MAPPER.createArrayNode();
        list.addAll(stage(stageId).withArray("attendees").deepCopy());
        checkins(stageId).forEach((userId, badgeId) -> list.add(attendee(mUsers.get(userId), badgeId)));
        return list;
    }

    private JsonNode myAttendee(String stageId, ObjectNode me) {
        String badgeId = me == null ? null : checkins(stageId).get(me.get("id").asText());
        return badgeId == null ? NullNode.getInstance() : attendee(me, badgeId);
    }

    private ObjectNode attendee(ObjectNode user, String badgeId) {
        ObjectNode attendee = MAPPER.createObjectNode();
        attendee.put("id", user.get("id").asText());
        attendee.set("badge", badge(user, badgeId).deepCopy());
        attendee.put("checkedIn", true);
        return attendee;
    }

    private JsonNode checkin(String stageId, ObjectNode me, String badgeId) {
        if (!stage(stageId).has("event")) {
            throw new Fail(404, "Not an event: " + stageId);
        }
        badge(me, badgeId);
        checkins(stageId).put(me.get("id").asText(), badgeId);
        attended(me).add(stageId);
        return ok();
    }

    /** Newest first; before and after are entry ids; limit -1 = all. */
    private JsonNode timeline(ObjectNode stage, String before, String after, int limit) {
        List<JsonNode> all = new ArrayList<>();
        stage.path("timeline").forEach(all::add);
        int from = before == null ? 0 : indexOf(all, before) + 1;
        int to = after == null ? all.size() : indexOf(all, after);
        List<JsonNode> page = from < to ? all.subList(from, to) : Collections.emptyList();
        if (limit >= 0 && page.size() > limit) {
            // only newer entries asked: the ones next to "after"
            page = before == null && after != null ? page.subList(page.size() - limit, page.size()) : page.subList(0, limit);
        }
        return MAPPER.valueToTree(page);
    }

    private static int indexOf(List<JsonNode> entries, String id) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).path("id").asText().equals(id)) {
                return i;
            }
        }
        throw new Fail(404, "Unknown timeline entry " + id);
    }

    /** The data's ticket matching the barcode, else the email and order id. */
    private JsonNode ticket(ObjectNode stage, JsonNode body) {
        String barcode = text(body, "barcode");
        for (JsonNode t : stage.path("tickets")) {
            if (!barcode.isEmpty() ? barcode.equals(t.path("barcode").asText())
                    : t.path("orderId").asText().equals(text(body, "orderId"))
                    && t.path("email").asText().equalsIgnoreCase(text(body, "email"))) {
                return t;
            }
        }
        throw new Fail(404, barcode.isEmpty() ? "No order with this email and order id" : "Ticket not found");
    }

    /** With a valid token the email is linked to that profile; else it signs in, or up when new. */
    private JsonNode signup(ObjectNode me, String token, String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            throw new Fail(400, "Email and password are required");
        }
        ObjectNode owner = null;
        for (ObjectNode u : mUsers.values()) {
            if (email.equalsIgnoreCase(u.path("email").asText())) {
                owner = u;
            }
        }
        if (me != null) {
            if (owner != null && owner != me) {
                throw new Fail(409, "This email belongs to another profile");
            }
        } else if (owner != null) {
            if (!password.equals(owner.path("password").asText())) {
                throw new Fail(401, "Wrong password");
            }
            me = owner;
        } else {
            me = MAPPER.createObjectNode();
            me.put("id", "user-" + ++mNextId);
            me.putObject("profile");
            mUsers.put(me.get("id").asText(), me);
        }
        if (me != owner) {
            me.put("email", email);
            me.put("password", password);
            ((ObjectNode) me.get("profile")).with("social").put("brivivel", email);
        }
        ((ObjectNode) me.get("profile")).with("settings");
        attended(me).addAll(attended(null));
        if (token == null || me != mUsers.get(mTokens.get(token))) {
            token = UUID.randomUUID().toString();
            mTokens.put(token, me.get("id").asText());
        }
        return MAPPER.createObjectNode().put("token", token);
    }

    private static ObjectNode user(ObjectNode me) {
        if (me == null) {
            throw new Fail(401, "Sign in first");
        }
        return me;
    }

    private static ObjectNode badge(ObjectNode user, String id) {
        for (JsonNode b : user.withArray("badges")) {
            if (b.path("id").asText().equals(id)) {
                return (ObjectNode) b;
            }
        }
        throw new Fail(404, "Unknown badge " + id);
    }

    private static ObjectNode attrs(JsonNode body) {
        ObjectNode attrs = MAPPER.createObjectNode();
        for (String k : new String[]{"name", "icon", "company", "position", "objective"}) {
            attrs.set(k, body.get(k));
        }
        return attrs;
    }

    private static String briefcaseKey(JsonNode entry) {
        return entry.path("eventId").asText() + "/" + entry.path("itemId").asText();
    }

    private static String text(JsonNode body, String field) {
        JsonNode value = body.get(field);
        return value == null || value.isNull() ? "" : value.asText();
    }

    private static ObjectNode items(Iterable<JsonNode> list) {
        ObjectNode answer = MAPPER.createObjectNode();
        list.forEach(answer.putArray("items")::add);
        return answer;
    }

    private static ObjectNode ok() {
        return MAPPER.createObjectNode().put("status", "ok");
    }

    private static ObjectNode message(String message) {
        return MAPPER.createObjectNode().put("message", message);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
