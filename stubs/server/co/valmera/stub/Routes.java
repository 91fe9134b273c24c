package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints, grouped by the jobs that call them.
 */
final class Routes {

    private Routes() {
    }

    static void register(ApiStub stub) {
        org(stub);
    }

    /** The org an orgId (or orgCode) names, or null. */
    static JsonObject findOrg(ApiStub stub, String orgId, String orgCode) {
        for (JsonElement e : stub.data.getAsJsonArray("orgs")) {
            JsonObject org = e.getAsJsonObject();
            if (org.get("id").getAsString().equals(orgId) || org.get("code").getAsString().equals(orgCode)) return org;
        }
        return null;
    }

    private static void org(ApiStub stub) {
        // login settings of the app's org (splash screen)
        stub.route("GET", "/v2/org/settings/login", r -> {
            JsonObject org = findOrg(stub, r.query("orgId"), r.query("orgCode"));
            if (org == null) return ApiStub.Reply.error(404, "Organisation not found", null);
            JsonObject body = new JsonObject();
            body.addProperty("status", "success");
            body.add("data", org.get("loginSettings"));
            return ApiStub.Reply.ok(body);
        });
    }
}
