package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Notifications: whom they can go to, the screens they open, what their SMS cost, and the
 * notifications themselves, kept per user (sent, scheduled, received, read).
 */
final class NotificationsRoutes {

    /** Characters in one SMS, and in each part of a longer one: GSM letters, then any other. */
    private static final int GSM_SINGLE = 160, GSM_PART = 153, UNICODE_SINGLE = 70, UNICODE_PART = 67;

    private NotificationsRoutes() {
    }

    static void register(ApiStub stub) {
        stub.route("GET", "/v2/notifications/receivers/data", r -> {
            JsonObject audience = audience(stub, Routes.user(stub, r));
            JsonObject lists = new JsonObject();
            String type = r.query("type");
            for (String key : new String[]{"appDownloads", "batchData", "courseData"}) {
                // a type ("batch", "course") asks for that list alone
                if (type != null && !key.equals(type + "Data")) continue;
                JsonArray list = new JsonArray();
                for (JsonElement e : audience.getAsJsonArray(key)) {
                    JsonObject recipient = e.getAsJsonObject().deepCopy();
                    recipient.remove("userIds");
                    list.add(recipient);
                }
                lists.add(key, list);
            }
            JsonObject data = new JsonObject();
            data.add("responseData", lists);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        stub.route("GET", "/v2/notifications/landingPages", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject data = new JsonObject();
            data.add("landingPages", stub.data.get("landingPages"));
            int sent = 0;
            for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
                if (e.getAsJsonObject().get("senderId").equals(user.get("id"))) sent++;
            }
            data.addProperty("totalNotificationsSent", sent);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        stub.route("POST", "/v3/utilities/sms_length", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject body = r.json();
            String message = body.has("message") ? body.get("message").getAsString() : "";
            int single = isGsm(message) ? GSM_SINGLE : UNICODE_SINGLE, part = isGsm(message) ? GSM_PART : UNICODE_PART;
            int units = smsUnits(message);
            int used = units <= 1 ? message.length() : message.length() - (units - 1) * part;
            JsonObject count = new JsonObject();
            count.addProperty("smsLength", units);
            count.addProperty("smsPercentage", units == 0 ? 0f : 100f * used / (units <= 1 ? single : part));
            JsonArray info = new JsonArray();
            info.add("1 SMS holds " + single + " characters; a longer message is sent as parts of " + part + ".");
            info.add("This message takes " + units + " SMS for each recipient, charged from your SMS balance.");
            info.add("SMS balance: " + balance(stub, user) + " SMS.");
            count.add("infoMessageList", info);
            return ApiStub.Reply.ok(Routes.data(count));
        });
        stub.route("POST", "/v2/notifications", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject body = r.json();
            Set<Integer> receivers = receivers(audience(stub, user), body);
            if (receivers.isEmpty()) return ApiStub.Reply.error(400, "Select at least one recipient", null);
            JsonObject notification = new JsonObject();
            int id = 1;
            for (JsonElement e : stub.data.getAsJsonArray("notifications")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            notification.addProperty("id", id);
            notification.add("senderId", user.get("id"));
            notification.add("tutorName", user.get("name"));
            notification.add("recipients", body.get("recipients"));
            JsonArray ids = new JsonArray();
            receivers.forEach(ids::add);
            notification.add("receivers", ids);
            notification.add("readBy", new JsonArray());
            notification.addProperty("createdAt", format(new Date()));
            apply(notification, body);
            // the SMS go out with the notification, charged per recipient
            int sms = notification.get("sendSMS").getAsInt() == 1 ? smsUnits(notification.get("message").getAsString()) * receivers.size() : 0;
            if (sms > balance(stub, user)) return ApiStub.Reply.error(406, "Not enough SMS balance", null);
            stub.data.getAsJsonObject("smsBalance").addProperty(user.get("orgId").getAsString(), balance(stub, user) - sms);
            notification.addProperty("smsCount", sms);
            stub.data.getAsJsonArray("notifications").add(notification);
            return ApiStub.Reply.ok(Routes.message(isDue(notification) ? "Notification sent" : "Notification scheduled"));
        });
        stub.route("PATCH", "/v2/notifications/{id}", r -> {
            JsonObject notification = own(stub, r);
            if (isDue(notification)) return ApiStub.Reply.error(406, "A sent notification can't be edited", null);
            apply(notification, r.json());
            return ApiStub.Reply.ok(Routes.message("Notification updated"));
        });
        stub.route("DELETE", "/v2/notifications/{id}", r -> {
            JsonObject notification = own(stub, r);
            stub.data.getAsJsonArray("notifications").remove(notification);
            return ApiStub.Reply.ok(Routes.message("Notification deleted"));
        });
        stub.route("PUT", "/v2/notifications/{id}", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject notification = Routes.find(stub, "notifications", "id", r.param("id"));
            if (notification == null || !notification.getAsJsonArray("receivers").contains(user.get("id"))) {
                return ApiStub.Reply.error(404, "No such notification", null);
            }
            if (!notification.getAsJsonArray("readBy").contains(user.get("id"))) notification.getAsJsonArray("readBy").add(user.get("id"));
            return ApiStub.Reply.ok(Routes.message("Marked as read"));
        });
        stub.route("PUT", "/v2/notifications", r -> {
            JsonObject user = Routes.user(stub, r);
            for (JsonObject n : list(stub, user, "received")) {
                if (!n.getAsJsonArray("readBy").contains(user.get("id"))) n.getAsJsonArray("readBy").add(user.get("id"));
            }
            return ApiStub.Reply.ok(Routes.message("All marked as read"));
        });
        stub.route("GET", "/v2/notifications", r -> {
            JsonObject user = Routes.user(stub, r);
            String type = r.query("type") == null ? "received" : r.query("type");
            List<JsonObject> all = list(stub, user, type);
            int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
            int limit = r.query("limit") == null ? 20 : Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                JsonObject n = all.get(i).deepCopy();
                n.addProperty("isRead", n.getAsJsonArray("readBy").contains(user.get("id")) ? 1 : 0);
                for (String key : new String[]{"receivers", "readBy", "senderId"}) n.remove(key);
                page.add(n);
            }
            int unread = 0;
            for (JsonObject n : list(stub, user, "received")) if (!n.getAsJsonArray("readBy").contains(user.get("id"))) unread++;
            JsonObject data = new JsonObject();
            data.add("notifications", page);
            data.addProperty("unreadCount", unread);
            data.addProperty("scheduledCount", list(stub, user, "scheduled").size());
            return ApiStub.Reply.ok(Routes.data(data));
        });
    }

    private static JsonObject audience(ApiStub stub, JsonObject user) {
        return stub.data.getAsJsonObject("notificationAudience").getAsJsonObject(user.get("orgId").getAsString());
    }

    private static int balance(ApiStub stub, JsonObject user) {
        return stub.data.getAsJsonObject("smsBalance").get(user.get("orgId").getAsString()).getAsInt();
    }

    /** SMS parts the message takes; 0 for none. */
    static int smsUnits(String message) {
        int single = isGsm(message) ? GSM_SINGLE : UNICODE_SINGLE, part = isGsm(message) ? GSM_PART : UNICODE_PART;
        if (message.isEmpty()) return 0;
        return message.length() <= single ? 1 : (message.length() + part - 1) / part;
    }

    /** Plain letters go 160 to an SMS; any other character makes it a Unicode SMS. */
    private static boolean isGsm(String message) {
        return message.chars().allMatch(c -> c < 128);
    }

    /**
     * The users a notification reaches: the picked app-downloads group, the picked batches and
     * courses, or all of a kind (allBatches/allCourses 1) less the ones left out.
     */
    private static Set<Integer> receivers(JsonObject audience, JsonObject body) {
        Set<Integer> users = new LinkedHashSet<>();
        if (body.has("appDownloads")) addUsers(users, audience.getAsJsonArray("appDownloads"), body.get("appDownloads"));
        addGroup(users, audience.getAsJsonArray("batchData"), body, "batchIdArr", "allBatches", "unselectedBatchIdArr");
        addGroup(users, audience.getAsJsonArray("courseData"), body, "courseIdArr", "allCourses", "unselectCourseIdArr");
        return users;
    }

    private static void addGroup(Set<Integer> users, JsonArray groups, JsonObject body, String picked, String all, String leftOut) {
        boolean everyone = body.has(all) && !body.get(all).isJsonNull() && body.get(all).getAsInt() == 1;
        JsonArray out = body.has(leftOut) ? body.getAsJsonArray(leftOut) : new JsonArray();
        for (JsonElement e : groups) {
            JsonObject group = e.getAsJsonObject();
            boolean chosen = everyone ? !out.contains(group.get("value")) : body.has(picked) && body.getAsJsonArray(picked).contains(group.get("value"));
            if (chosen) group.getAsJsonArray("userIds").forEach(u -> users.add(u.getAsInt()));
        }
    }

    private static void addUsers(Set<Integer> users, JsonArray groups, JsonElement value) {
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("value").equals(value)) e.getAsJsonObject().getAsJsonArray("userIds").forEach(u -> users.add(u.getAsInt()));
        }
    }

    /** What the app sends about a notification, under the names the list reads. */
    private static void apply(JsonObject notification, JsonObject body) {
        // kept as the server answers its times: UTC, ending in Z
        String at = body.has("scheduledAt") ? utcTime(body.get("scheduledAt").getAsString()) : "";
        if (body.has("notificationType")) notification.add("type", body.get("notificationType"));
        if (body.has("notificationText")) notification.add("message", body.get("notificationText"));
        for (String key : new String[]{"imageUrl", "imageName", "deeplinkForEdit"}) {
            if (body.has(key)) notification.add(key, body.get(key));
        }
        notification.addProperty("sendSMS", body.has("sendSMS") ? body.get("sendSMS").getAsInt() : 0);
        notification.addProperty("scheduledAt", at);
        notification.addProperty("notificationDate", at.isEmpty() ? format(new Date()) : at);
        // the landing screen it opens, as the deeplink the receivers' app follows
        JsonElement landing = body.has("deeplinkForEdit") ? JsonParser.parseString(body.get("deeplinkForEdit").getAsString()) : null;
        if (landing != null && landing.isJsonObject()) {
            JsonObject deeplink = new JsonObject();
            deeplink.add("screen", landing.getAsJsonObject().get("value"));
            for (String param : new String[]{"paramOne", "paramTwo"}) {
                if (landing.getAsJsonObject().has(param)) deeplink.add(param, landing.getAsJsonObject().getAsJsonObject(param).get("id"));
            }
            notification.addProperty("deeplink", deeplink.toString());
        }
    }

    /** The user's own notification the path names; 406 when it is someone else's. */
    private static JsonObject own(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        JsonObject notification = Routes.find(stub, "notifications", "id", r.param("id"));
        if (notification == null) throw new Routes.Failure(ApiStub.Reply.error(404, "No such notification", null));
        if (!notification.get("senderId").equals(user.get("id"))) {
            throw new Routes.Failure(ApiStub.Reply.error(406, "Only the sender can change this notification", null));
        }
        return notification;
    }

    /** received (due ones sent to the user), sent (due ones the user sent) or scheduled; newest first. */
    private static List<JsonObject> list(ApiStub stub, JsonObject user, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            boolean mine = n.get("senderId").equals(user.get("id"));
            boolean keep = type.equals("received") ? isDue(n) && n.getAsJsonArray("receivers").contains(user.get("id"))
                    : type.equals("sent") ? isDue(n) && mine : mine && !isDue(n);
            if (keep) list.add(0, n);
        }
        return list;
    }

    private static boolean isDue(JsonObject notification) {
        String at = notification.get("scheduledAt").getAsString();
        try {
            return at.isEmpty() || !parse(at).after(new Date());
        } catch (ParseException e) {
            throw new Routes.Failure(ApiStub.Reply.error(400, "Bad scheduledAt: " + at, null));
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(Date date) {
        return utc().format(date);
    }

    /** The time sent (in UTC or with its zone offset) in UTC ending in Z; "" stays "". */
    private static String utcTime(String at) {
        try {
            return at.isEmpty() ? at : format(parse(at));
        } catch (ParseException e) {
            throw new Routes.Failure(ApiStub.Reply.error(400, "Bad scheduledAt: " + at, null));
        }
    }

    /** A UTC time ending in Z, or one with its zone offset (as the app's schedule sends it). */
    private static Date parse(String date) throws ParseException {
        if (!date.endsWith("Z")) return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(date);
        return utc().parse(date);
    }
}
