package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The stand-in's sign-in (a sign-in service is not rebuilt): an OTP is made fresh for each send or
 * retry and kept for its session (the last one in data "lastOtp", for the test that reads it);
 * verifying checks the OTP against its session and signs a known user in (a new session token) or
 * tells a new one to register (as the type the org gives new users); registering makes the user
 * and signs them in; the signed-in user's details are answered again; a device is deregistered at
 * logout.
 */
final class LoginRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    static void register(ApiStub stub) {
        // the seeded student and parent sign in as the seed's tutor does
        if (stub.data.has("loginUsers")) stub.data.getAsJsonArray("users").addAll(stub.data.getAsJsonArray("loginUsers"));
        if (!stub.data.has("otps")) stub.data.add("otps", new com.google.gson.JsonArray());
        stub.route("POST", "/v2/otp/generate", r -> sendOtp(stub, r.json()));
        stub.route("POST", "/v2/otp/retry", r -> sendOtp(stub, r.json()));
        stub.route("POST", "/v2/users/verify", r -> {
            JsonObject body = r.json();
            JsonObject otp = checkOtp(stub, body);
            if (otp == null) return invalidOtp();
            JsonObject user = findUser(stub, otp);
            if (user == null) {
                JsonObject unknown = new JsonObject();
                unknown.addProperty("exists", 0);
                unknown.addProperty("signedUp", 0);
                // registration is offered as the type the org gives its new users
                JsonObject org = Routes.findOrg(stub, body.get("orgId").getAsString(), null);
                if (org != null) unknown.add("type", org.get("newUserType"));
                JsonObject answer = new JsonObject();
                answer.add("user", unknown);
                answer.add("countries", stub.data.get("loginCountries"));
                return ApiStub.Reply.ok(Routes.data(answer));
            }
            return ApiStub.Reply.ok(Routes.data(signIn(stub, user)));
        });
        stub.route("POST", "/v2/users/register", r -> {
            JsonObject body = r.json();
            JsonObject otp = find(stub, body.get("sessionId").getAsString());
            if (otp == null || !otp.get("otp").getAsString().equals(body.get("otp").getAsString())) return invalidOtp();
            JsonObject contact = body.getAsJsonObject("contact");
            JsonObject user = new JsonObject();
            user.addProperty("id", stub.data.getAsJsonArray("users").size() + 1000);
            user.add("name", body.get("name"));
            user.add("type", body.get("type"));
            user.add("orgId", body.get("orgId"));
            String mobile = contact.has("mobile") && !contact.get("mobile").isJsonNull() ? contact.get("mobile").getAsString() : "";
            user.addProperty("mobile", mobile.isEmpty() ? "" : contact.get("countryExt").getAsString() + mobile);
            user.add("email", contact.get("email"));
            user.addProperty(roleKey(user.get("type").getAsInt()), user.get("id").getAsInt() + 5000);
            stub.data.getAsJsonArray("users").add(user);
            return ApiStub.Reply.ok(Routes.data(signIn(stub, user)));
        });
        // the signed-in user's details, as the login answers them (a parent's children as linked since)
        stub.route("GET", "/v2/users/details", r -> ApiStub.Reply.ok(Routes.data(details(stub, Routes.user(stub, r)))));
        // a guest of the org: a guest user and session of its own, whose token is the guest token
        stub.route("POST", "/v3/guest/login", r -> {
            JsonObject org = Routes.findOrg(stub, r.json().get("orgId").getAsString(), null);
            if (org == null) return ApiStub.Reply.error(404, "Organisation not found", null);
            JsonObject guest = new JsonObject();
            guest.addProperty("id", stub.data.getAsJsonArray("users").size() + 1000);
            guest.addProperty("name", "Guest");
            guest.addProperty("type", 4);
            guest.add("orgId", org.get("id"));
            guest.addProperty("guestId", guest.get("id").getAsInt() + 5000);
            stub.data.getAsJsonArray("users").add(guest);
            return ApiStub.Reply.ok(Routes.data(signIn(stub, guest)));
        });
        // logout of a device: its push token goes
        stub.route("DELETE", "/users/devices", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonElement token = r.json().get("deviceToken");
            stub.data.getAsJsonArray("devices").forEach(d -> {
                if (d.getAsJsonObject().get("userId").equals(user.get("id")) && d.getAsJsonObject().get("deviceToken").equals(token))
                    d.getAsJsonObject().addProperty("removed", true);
            });
            return ApiStub.Reply.ok(Routes.message("Device removed"));
        });
    }

    private static ApiStub.Reply sendOtp(ApiStub stub, JsonObject body) {
        if (!body.has("mobile") && !body.has("email")) return ApiStub.Reply.error(400, "Mobile number or e-mail is required", null);
        JsonObject otp = body.deepCopy();
        String code = String.format("%04d", RANDOM.nextInt(10000));
        long sessionId = 1 + stub.data.getAsJsonArray("otps").size() + (long) RANDOM.nextInt(1_000_000) * 1000;
        otp.addProperty("otp", code);
        otp.addProperty("sessionId", sessionId);
        otp.addProperty("via", body.has("email") ? "email"
                : body.has("retryVoice") && body.get("retryVoice").getAsBoolean() ? "call" : "sms");
        stub.data.getAsJsonArray("otps").add(otp);
        stub.data.add("lastOtp", otp);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", sessionId);
        return ApiStub.Reply.ok(Routes.data(answer));
    }

    private static JsonObject find(ApiStub stub, String sessionId) {
        return Routes.find(stub, "otps", "sessionId", sessionId);
    }

    /** The OTP session the request names, when its OTP and contact match it; else null. */
    private static JsonObject checkOtp(ApiStub stub, JsonObject body) {
        JsonObject otp = body.has("sessionId") ? find(stub, body.get("sessionId").getAsString()) : null;
        if (otp == null || !body.has("otp") || !otp.get("otp").getAsString().equals(body.get("otp").getAsString())) return null;
        String key = otp.has("mobile") ? "mobile" : "email";
        if (!body.has(key) || !body.get(key).getAsString().equalsIgnoreCase(otp.get(key).getAsString())) return null;
        return otp;
    }

    private static ApiStub.Reply invalidOtp() {
        JsonObject flags = new JsonObject();
        flags.addProperty("otpInvalid", 1);
        return ApiStub.Reply.error(400, "The OTP is wrong or has expired", flags);
    }

    private static JsonObject findUser(ApiStub stub, JsonObject otp) {
        for (JsonElement e : stub.data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (otp.has("mobile") && user.has("mobile")
                    && user.get("mobile").getAsString().endsWith(otp.get("mobile").getAsString())) return user;
            if (otp.has("email") && user.has("email") && !user.get("email").isJsonNull()
                    && user.get("email").getAsString().equalsIgnoreCase(otp.get("email").getAsString())) return user;
        }
        return null;
    }

    private static String roleKey(int type) {
        return type == 1 ? "studentId" : type == 2 ? "parentId" : type == 3 ? "tutorId" : "guestId";
    }

    /** A new session for the user, answered as the app's login details read it. */
    private static JsonObject signIn(ApiStub stub, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", "tok-" + UUID.randomUUID());
        session.addProperty("refreshToken", "ref-" + UUID.randomUUID());
        session.add("userId", user.get("id"));
        session.addProperty("expiresAt", System.currentTimeMillis() + 60 * 60 * 1000L);
        stub.data.getAsJsonArray("sessions").add(session);
        JsonObject answer = details(stub, user);
        answer.add("token", session.get("token"));
        answer.add("refreshToken", session.get("refreshToken"));
        answer.add("tokenExpiryTime", session.get("expiresAt"));
        return answer;
    }

    /** The user, their settings, org and role's id (a parent's children), as the app's login details read them. */
    private static JsonObject details(ApiStub stub, JsonObject user) {
        JsonObject answer = new JsonObject();
        JsonObject shown = user.deepCopy();
        shown.addProperty("exists", 1);
        shown.addProperty("signedUp", 1);
        answer.add("user", shown);
        JsonObject settings = new JsonObject();
        settings.addProperty("sms", 1);
        settings.addProperty("emails", 1);
        settings.addProperty("notifications", 1);
        answer.add("userSettings", settings);
        JsonObject org = Routes.findOrg(stub, user.get("orgId").getAsString(), null);
        if (org != null) answer.add("organizationDetails", org.get("details"));
        String role = roleKey(user.get("type").getAsInt());
        if (user.has(role)) answer.add(role, user.get(role));
        if (user.has("children")) answer.add("children", user.get("children"));
        return answer;
    }
}
