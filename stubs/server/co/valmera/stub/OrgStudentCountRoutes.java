package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's part of the launch and sign-in: an org's details
 * carry how many students it has (the sign-up sheet's "Trusted by N students"), counted from the
 * org's student users when the stand-in starts.
 */
final class OrgStudentCountRoutes {

    private OrgStudentCountRoutes() {
    }

    static void register(ApiStub stub) {
        for (JsonElement e : stub.data.getAsJsonArray("orgs")) {
            JsonObject org = e.getAsJsonObject();
            if (!org.has("details")) continue;
            long students = 0;
            for (JsonElement u : stub.data.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (user.has("type") && user.get("type").getAsInt() == 1 && org.get("id").equals(user.get("orgId"))) students++;
            }
            org.getAsJsonObject("details").addProperty("totalStudents", String.valueOf(students));
        }
    }
}
