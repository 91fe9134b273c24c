package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The stand-in's endpoints, grouped by the jobs that call them.
 */
final class Routes {

    /** A fresh token lives an hour. */
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private Routes() {
    }

    static void register(ApiStub stub) {
        org(stub);
        session(stub);
        fees(stub);
        device(stub);
        files(stub);
        BatchRoutes.register(stub);
        VideoRoutes.register(stub);
        ChatRoutes.register(stub);
        UploadsRoutes.register(stub);
        NotificationsRoutes.register(stub);
        FeesRoutes.register(stub);
        ProfileRoutes.register(stub);
        // before the coupons: a filter's options (typeId) come from the store
        StoreRoutes.register(stub);
        CouponRoutes.register(stub);
        TestsRoutes.register(stub);
        LoginRoutes.register(stub);
        MiscRoutes.register(stub);
        RouterRoutes.register(stub);
        LiveRoutes.register(stub);
        BatchTabsRoutes.register(stub);
        OrgStudentCountRoutes.register(stub);
        HomeRoutes.register(stub);
        StorePagesRoutes.register(stub);
    }

    /** The org an orgId (or orgCode) names, or null. */
    static JsonObject findOrg(ApiStub stub, String orgId, String orgCode) {
        for (JsonElement e : stub.data.getAsJsonArray("orgs")) {
            JsonObject org = e.getAsJsonObject();
            if (org.get("id").getAsString().equals(orgId) || org.get("code").getAsString().equals(orgCode)) return org;
        }
        return null;
    }

    static JsonObject find(ApiStub stub, String list, String key, String value) {
        for (JsonElement e : stub.data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) return item;
        }
        return null;
    }

    static JsonObject data(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return body;
    }

    static JsonObject message(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("message", message);
        return body;
    }

    /** Thrown by a handler that must answer with an error. */
    static final class Failure extends RuntimeException {
        final ApiStub.Reply reply;

        Failure(ApiStub.Reply reply) {
            this.reply = reply;
        }
    }

    /** The user the request's access token belongs to; 401 when the token is unknown or expired. */
    static JsonObject user(ApiStub stub, ApiStub.Request r) {
        String token = r.header("x-access-token");
        JsonObject session = token == null ? null : find(stub, "sessions", "token", token);
        if (session == null) throw new Failure(ApiStub.Reply.error(401, "Invalid access token", null));
        if (session.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
            JsonObject flags = new JsonObject();
            flags.addProperty("tokenExpired", 1);
            throw new Failure(ApiStub.Reply.error(401, "Access token expired", flags));
        }
        return find(stub, "users", "id", session.get("userId").getAsString());
    }

    private static void org(ApiStub stub) {
        // login settings of the app's org (splash screen)
        stub.route("GET", "/v2/org/settings/login", r -> {
            JsonObject org = findOrg(stub, r.query("orgId"), r.query("orgCode"));
            if (org == null) return ApiStub.Reply.error(404, "Organisation not found", null);
            return ApiStub.Reply.ok(data(org.get("loginSettings")));
        });
        // the logged-in user's org
        stub.route("GET", "/v2/org/details", r -> {
            JsonObject org = findOrg(stub, user(stub, r).get("orgId").getAsString(), null);
            JsonObject details = new JsonObject();
            details.add("organizationDetails", org.get("details"));
            return ApiStub.Reply.ok(data(details));
        });
        stub.route("GET", "/v2/blockedPackages", r -> {
            JsonObject org = findOrg(stub, user(stub, r).get("orgId").getAsString(), null);
            JsonObject packages = new JsonObject();
            packages.add("blockedPackages", org.get("blockedPackages"));
            return ApiStub.Reply.ok(data(packages));
        });
    }

    private static void session(ApiStub stub) {
        // a new access token for a refresh token; the old access token stops working
        stub.route("POST", "/users/refreshAccessToken", r -> {
            JsonElement refresh = r.json().get("refreshToken");
            JsonObject session = refresh == null ? null : find(stub, "sessions", "refreshToken", refresh.getAsString());
            if (session == null) return ApiStub.Reply.error(401, "Invalid refresh token", null);
            long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
            session.addProperty("token", "tok-" + UUID.randomUUID());
            session.addProperty("expiresAt", expiresAt);
            JsonObject token = new JsonObject();
            token.add("token", session.get("token"));
            token.addProperty("tokenExpiryTime", expiresAt);
            return ApiStub.Reply.ok(data(token));
        });
        // push token of the user's device
        stub.route("POST", "/users/devices", r -> {
            JsonObject device = r.json();
            device.add("userId", user(stub, r).get("id"));
            stub.data.getAsJsonArray("devices").add(device);
            return ApiStub.Reply.ok(message("Device added"));
        });
        // analytics events, kept as they come
        stub.route("POST", "/track/event", r -> {
            stub.data.getAsJsonArray("events").add(r.json());
            return ApiStub.Reply.ok(message("Event tracked"));
        });
    }

    private static void fees(ApiStub stub) {
        stub.route("GET", "/fees/settings", r -> {
            JsonObject user = user(stub, r);
            String tutorId = r.query("tutorId") != null ? r.query("tutorId") : user.get("tutorId").getAsString();
            JsonElement settings = stub.data.getAsJsonObject("feeSettings").get(tutorId);
            if (settings == null) return ApiStub.Reply.error(404, "No fee settings for this tutor", null);
            return ApiStub.Reply.ok(data(settings));
        });
    }

    private static void device(ApiStub stub) {
        // a device's integrity report: the verdict follows what the device sent
        stub.route("POST", "/v3/verifyDevice", r -> {
            JsonObject report = r.json();
            stub.data.getAsJsonArray("deviceReports").add(report);
            JsonObject verdict = new JsonObject();
            verdict.add("deviceId", report.get("deviceId"));
            boolean attested = report.has("jwsResult") && !report.get("jwsResult").isJsonNull();
            verdict.addProperty("verified", attested ? 1 : 0);
            if (report.has("error")) verdict.add("reason", report.getAsJsonObject("error").get("message"));
            return ApiStub.Reply.ok(data(verdict));
        });
    }

    private static void files(ApiStub stub) {
        stub.route("GET", "/files/{folder}/{name}", r -> {
            JsonElement file = stub.data.getAsJsonObject("files").get(r.param("folder") + "/" + r.param("name"));
            if (file == null) return ApiStub.Reply.error(404, "No such file", null);
            return ApiStub.Reply.bytes(file.getAsString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
