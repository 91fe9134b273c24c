/*
 * Sessions are kept in stub.data's liveSessions and numbered by the liveSessionSeq counter. The
 * Agora and OpenVidu routes share create, update, delete and end, and the agora flag changes only
 * how answers are wrapped. create stores a scheduled session and, unless isSchedule is 1, calls
 * goLive at once to set status live, startedAt, the channel and random ids; join accepts only a
 * live session. end charges the org's liveRecharge minutesLeft by whole minutes run, rounded up,
 * so 61 seconds gives (61000 + 59999) / 60000 = 2. Room events sit per room in liveRooms, numbered
 * by seq from 1 and polled with after.
 */
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The stand-in's live classes: the org's live minutes (those left are the live-stream recharge's
 * balance), scheduled sessions (Agora ones under v2/live/classes, OpenVidu ones under v2/live),
 * starting, joining, polling and ending them, and the courses and students a class is for. A
 * session can't be created or started with no minutes left; ending it uses up the minutes it ran.
 */
final class LiveRoutes {

    private LiveRoutes() {
    }

    static void register(ApiStub stub) {
        stub.route("GET", "/v2/live/classes/before", r -> ApiStub.Reply.ok(Routes.data(minutes(stub, r))));
        // Agora sessions
        stub.route("POST", "/v2/live/classes/createSession", r -> ApiStub.Reply.ok(create(stub, r, true)));
        stub.route("PATCH", "/v2/live/classes/createSession", r -> ApiStub.Reply.ok(update(stub, r, true)));
        stub.route("DELETE", "/v2/live/classes/createSession/{sessionId}", r -> delete(stub, r));
        stub.route("POST", "/v2/live/classes/schedule/createSession", r -> start(stub, r));
        stub.route("POST", "/v2/live/classes/student", r -> join(stub, r));
        stub.route("PATCH", "/v2/live/classes/session/start/{sessionId}", r -> {
            JsonObject session = session(stub, r, r.param("sessionId"));
            JsonObject body = new JsonObject();
            body.add("status", session.get("status"));
            return ApiStub.Reply.ok(body);
        });
        stub.route("PATCH", "/v2/live/classes/session/end/{sessionId}", r -> end(stub, r));
        stub.route("GET", "/v2/live/classes/{sessionId}", r -> ApiStub.Reply.ok(Routes.data(session(stub, r, r.param("sessionId")))));
        // OpenVidu sessions
        stub.route("POST", "/v2/live/create/new", r -> ApiStub.Reply.ok(create(stub, r, false)));
        stub.route("PUT", "/v2/live/schedule/update", r -> ApiStub.Reply.ok(update(stub, r, false)));
        stub.route("GET", "/v2/live/get/existing/{sessionId}", r -> ApiStub.Reply.ok(Routes.data(session(stub, r, r.param("sessionId")))));
        stub.route("DELETE", "/v2/live/delete/{sessionId}", r -> delete(stub, r));
        stub.route("PUT", "/v2/live/end/{sessionId}", r -> end(stub, r));
        // a running session's room: what happened in it, and what its users do
        stub.route("GET", "/v2/live/session/{room}/events", r -> {
            Routes.user(stub, r);
            int after = r.query("after") == null ? 0 : Integer.parseInt(r.query("after"));
            JsonArray newer = new JsonArray();
            for (JsonElement e : room(stub, r.param("room"))) {
                if (e.getAsJsonObject().get("seq").getAsInt() > after) newer.add(e);
            }
            return ApiStub.Reply.ok(Routes.data(newer));
        });
        stub.route("POST", "/v2/live/session/{room}/events", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject body = r.json();
            // the host acts on a participant (lowers a hand) by naming it; anyone else acts on themself
            JsonElement who = body.has("userId") ? body.get("userId") : user.get("id");
            addEvent(stub, r.param("room"), body.get("type").getAsString(), who.getAsInt(),
                    body.has("userId") ? null : user.get("name").getAsString(), body.get("value"), body.get("message"));
            return ApiStub.Reply.ok(Routes.message("Sent"));
        });
        // what a class is for
        stub.route("GET", "/v2/courses/list", r -> courses(stub, r));
        stub.route("GET", "/v2/course/students/{courseId}", r -> {
            Routes.user(stub, r);
            JsonElement students = stub.data.getAsJsonObject("courseStudents").get(r.param("courseId"));
            JsonObject list = new JsonObject();
            list.add("students", students == null ? new JsonArray() : students);
            list.addProperty("count", students == null ? 0 : students.getAsJsonArray().size());
            return ApiStub.Reply.ok(Routes.data(list));
        });
    }

    private static JsonObject recharge(ApiStub stub, JsonObject user) {
        return stub.data.getAsJsonObject("liveRecharge").getAsJsonObject(user.get("orgId").getAsString());
    }

    private static String hours(long minutes) {
        return String.format("%d hrs %d mins", minutes / 60, minutes % 60);
    }

    private static JsonObject minutes(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        JsonObject settings = stub.data.getAsJsonObject("liveSettings").getAsJsonObject(user.get("orgId").getAsString());
        long allotted = settings.get("minutesAllotted").getAsLong();
        long left = Math.max(0, recharge(stub, user).get("minutesLeft").getAsLong());
        JsonObject data = new JsonObject();
        data.addProperty("durationAlloted", hours(allotted));
        data.addProperty("durationLeft", hours(left));
        data.addProperty("percentage", allotted == 0 ? 0 : left * 100.0 / allotted);
        data.add("maxStudents", settings.get("maxStudents"));
        data.addProperty("rechargeMessage", left > 0 ? "" : "You have no live minutes left. Recharge to go live.");
        return data;
    }

    private static boolean hasMinutes(ApiStub stub, JsonObject user) {
        return recharge(stub, user).get("minutesLeft").getAsLong() > 0;
    }

    /** A session answered as not eligible: the app offers the recharge. */
    private static JsonObject ineligible(boolean agora) {
        JsonObject session = new JsonObject();
        session.addProperty("isLiveClassEliglible", 0);
        session.addProperty("showRechargeButton", 1);
        String message = "You have no live minutes left. Recharge to go live.";
        return agora ? answer(session, message) : answer(openVidu(session, message), message);
    }

    private static JsonObject answer(JsonElement data, String message) {
        JsonObject body = Routes.data(data);
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject openVidu(JsonObject session, String message) {
        JsonObject data = new JsonObject();
        data.add("session", session);
        data.addProperty("message", message);
        return data;
    }

    private static final String[] FIELDS = {"title", "entityId", "type", "expectedStudents", "expectedDuration", "scheduleTime",
            "isSchedule", "isWeb", "showVideoOnWeb", "sendSms"};

    private static void copyFields(ApiStub stub, JsonObject from, JsonObject to) {
        for (String field : FIELDS) if (from.has(field)) to.add(field, from.get(field));
        if (from.has("courses")) {
            JsonArray courses = new JsonArray();
            for (JsonElement id : from.getAsJsonArray("courses")) {
                JsonObject course = Routes.find(stub, "liveCourses", "id", id.getAsString());
                if (course != null) courses.add(course.deepCopy());
            }
            to.add("courses", courses);
        }
    }

    private static JsonObject create(ApiStub stub, ApiStub.Request r, boolean agora) {
        JsonObject user = Routes.user(stub, r);
        if (!hasMinutes(stub, user)) return ineligible(agora);
        int id = stub.data.get("liveSessionSeq").getAsInt() + 1;
        stub.data.addProperty("liveSessionSeq", id);
        JsonObject session = new JsonObject();
        session.addProperty("liveSessionId", id);
        session.addProperty("isAgora", agora);
        session.add("tutorUserId", user.get("id"));
        session.add("tutorName", user.get("name"));
        session.add("orgId", user.get("orgId"));
        copyFields(stub, r.json(), session);
        boolean scheduled = session.has("isSchedule") && session.get("isSchedule").getAsInt() == 1;
        session.addProperty("status", "scheduled");
        stub.data.getAsJsonArray("liveSessions").add(session);
        if (!scheduled) goLive(stub, session, user);
        JsonObject answer = eligible(session);
        return agora ? answer(answer, "Live class created") : answer(openVidu(answer, "Live class created"), "Live class created");
    }

    private static JsonObject eligible(JsonObject session) {
        JsonObject answer = session.deepCopy();
        answer.addProperty("isLiveClassEliglible", 1);
        answer.addProperty("showRechargeButton", 0);
        return answer;
    }

    /** The session goes live: its channel and the host's tokens. */
    private static void goLive(ApiStub stub, JsonObject session, JsonObject user) {
        String orgId = user.get("orgId").getAsString();
        session.addProperty("status", "live");
        session.addProperty("startedAt", System.currentTimeMillis());
        session.addProperty("channelName", "live-" + session.get("liveSessionId").getAsString());
        session.add("appId", stub.data.getAsJsonObject("liveSettings").getAsJsonObject(orgId).get("appId"));
        session.add("uid", user.get("id"));
        session.addProperty("agoraId", "rtc-" + UUID.randomUUID());
        session.addProperty("chatId", "rtm-" + UUID.randomUUID());
    }

    private static JsonObject update(ApiStub stub, ApiStub.Request r, boolean agora) {
        JsonObject user = Routes.user(stub, r);
        JsonObject body = r.json();
        JsonObject session = session(stub, r, body.get("liveSessionId").getAsString());
        copyFields(stub, body, session);
        JsonObject answer = eligible(session);
        return agora ? answer(answer, "Live class updated") : answer(openVidu(answer, "Live class updated"), "Live class updated");
    }

    private static ApiStub.Reply delete(ApiStub stub, ApiStub.Request r) {
        JsonObject session = session(stub, r, r.param("sessionId"));
        stub.data.getAsJsonArray("liveSessions").remove(session);
        return ApiStub.Reply.ok(Routes.message("Live class deleted"));
    }

    private static JsonObject session(ApiStub stub, ApiStub.Request r, String id) {
        Routes.user(stub, r);
        JsonObject session = Routes.find(stub, "liveSessions", "liveSessionId", id);
        if (session == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Live class not found", null));
        return session;
    }

    private static ApiStub.Reply start(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        JsonObject session = session(stub, r, r.json().get("liveSessionId").getAsString());
        if ("ended".equals(session.get("status").getAsString())) return ApiStub.Reply.error(400, "This live class has ended", null);
        if (!hasMinutes(stub, user)) return ApiStub.Reply.ok(ineligible(true));
        if (!"live".equals(session.get("status").getAsString())) goLive(stub, session, user);
        return ApiStub.Reply.ok(Routes.data(eligible(session)));
    }

    private static ApiStub.Reply join(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        JsonObject session = session(stub, r, r.json().get("liveSessionId").getAsString());
        if (!"live".equals(session.get("status").getAsString())) return ApiStub.Reply.error(400, "This live class is not live", null);
        JsonObject answer = eligible(session);
        answer.add("uid", user.get("id"));
        answer.addProperty("agoraId", "rtc-" + UUID.randomUUID());
        return ApiStub.Reply.ok(Routes.data(answer));
    }

    private static ApiStub.Reply end(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        JsonObject session = session(stub, r, r.param("sessionId"));
        if ("live".equals(session.get("status").getAsString())) {
            long ran = (System.currentTimeMillis() - session.get("startedAt").getAsLong() + 59_999) / 60_000;
            JsonObject recharge = recharge(stub, user);
            recharge.addProperty("minutesLeft", recharge.get("minutesLeft").getAsLong() - ran);
        }
        session.addProperty("status", "ended");
        session.addProperty("tutorOffline", r.query("tutorOffline"));
        JsonObject data = new JsonObject();
        data.add("shareabilityData", null);
        return ApiStub.Reply.ok(Routes.data(data));
    }

    private static ApiStub.Reply courses(ApiStub stub, ApiStub.Request r) {
        Routes.user(stub, r);
        String selected = r.query("selectedCourses") == null ? "" : r.query("selectedCourses");
        java.util.List<String> picked = java.util.Arrays.asList(selected.replaceAll("[\\[\\] ]", "").split(","));
        String search = r.query("search") == null ? "" : r.query("search").toLowerCase();
        JsonArray first = new JsonArray();
        JsonArray rest = new JsonArray();
        for (JsonElement e : stub.data.getAsJsonArray("liveCourses")) {
            JsonObject course = e.getAsJsonObject().deepCopy();
            if (!course.get("name").getAsString().toLowerCase().contains(search)) continue;
            boolean isPicked = picked.contains(course.get("id").getAsString());
            course.addProperty("isSelected", isPicked ? 1 : 0);
            (isPicked ? first : rest).add(course);
        }
        first.addAll(rest);
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int limit = r.query("limit") == null ? first.size() : Integer.parseInt(r.query("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(first.size(), offset + limit); i++) page.add(first.get(i));
        JsonObject data = new JsonObject();
        data.add("courses", page);
        data.addProperty("count", first.size());
        return ApiStub.Reply.ok(Routes.data(data));
    }

    static JsonArray room(ApiStub stub, String room) {
        if (!stub.data.has("liveRooms")) stub.data.add("liveRooms", new JsonObject());
        JsonObject rooms = stub.data.getAsJsonObject("liveRooms");
        if (!rooms.has(room)) rooms.add(room, new JsonArray());
        return rooms.getAsJsonArray(room);
    }

    /** Adds what happened in a room, numbered after the last. */
    static JsonObject addEvent(ApiStub stub, String room, String type, int userId, String userName, JsonElement value, JsonElement message) {
        JsonArray events = room(stub, room);
        JsonObject event = new JsonObject();
        event.addProperty("seq", events.size() + 1);
        event.addProperty("type", type);
        event.addProperty("userId", userId);
        if (userName != null) event.addProperty("userName", userName);
        if (value != null) event.add("value", value);
        if (message != null) event.add("message", message);
        event.addProperty("_id", UUID.randomUUID().toString());
        event.addProperty("sentAt", java.time.Instant.now().toString());
        events.add(event);
        return event;
    }
}
