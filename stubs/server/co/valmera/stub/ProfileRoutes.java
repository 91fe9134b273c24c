package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints of users' profiles ("profiles" in seed-profile.json): the tabs and their
 * data, the picture, a student's status, deleting a student, the fields of a section, and the
 * parents of a student, who are also users whose name can be changed.
 */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(ApiStub stub) {
        stub.route("GET", "/v2/profiles/users/tabs", r -> {
            Routes.user(stub, r);
            JsonObject profile = profile(stub, "userId", r.query("userId"));
            JsonObject data = new JsonObject();
            data.add("metaData", metaData(profile));
            data.add("tabs", profile.get("tabs"));
            return ApiStub.Reply.ok(Routes.data(data));
        });
        stub.route("GET", "/v2/profiles/users/data", r -> {
            Routes.user(stub, r);
            JsonObject profile = profile(stub, "userId", r.query("userId"));
            String tabName = null;
            for (JsonElement tab : profile.getAsJsonArray("tabs")) {
                if (tab.getAsJsonObject().get("tabCategoryId").getAsString().equals(r.query("tabCategoryId"))) {
                    tabName = tab.getAsJsonObject().get("tabName").getAsString();
                }
            }
            if (tabName == null) return ApiStub.Reply.error(404, "No such tab", null);
            if (tabName.equals("info")) return ApiStub.Reply.ok(Routes.data(sections(stub, profile)));
            JsonElement data = profile.get(tabName);
            return ApiStub.Reply.ok(Routes.data(data == null ? new JsonArray() : data));
        });
        // the picture (imageUrl) of userId, or the name of the user the body names
        stub.route("PATCH", "/profiles", r -> {
            JsonObject caller = Routes.user(stub, r);
            JsonObject body = r.json();
            String userId = r.query("userId") != null ? r.query("userId")
                    : body.has("userId") ? body.get("userId").getAsString() : caller.get("id").getAsString();
            JsonObject target = Routes.find(stub, "profiles", "userId", userId);
            if (target == null) target = Routes.find(stub, "parents", "parentId", userId);
            if (target == null) return ApiStub.Reply.error(404, "No such user", null);
            if (body.has("imageUrl")) target.add("imageUrl", body.get("imageUrl"));
            if (body.has("name")) {
                String name = body.get("name").getAsString().trim();
                if (name.length() < 3) return ApiStub.Reply.error(400, "Name should be at least 3 characters long", null);
                target.addProperty("name", name);
            }
            return ApiStub.Reply.ok(Routes.message("Profile updated"));
        });
        stub.route("GET", "/v2/tutors/student/makeInactive", r -> {
            Routes.user(stub, r);
            JsonObject profile = profile(stub, "studentId", r.query("studentId"));
            int isActive = Integer.parseInt(r.query("isActive"));
            if (isActive != 0 && isActive != 1) return ApiStub.Reply.error(400, "isActive is 0 or 1", null);
            profile.addProperty("isActive", isActive);
            return ApiStub.Reply.ok(Routes.message(isActive == 1 ? "Student activated" : "Student deactivated"));
        });
        stub.route("DELETE", "/v2/tutors/students/{userId}", r -> {
            Routes.user(stub, r);
            stub.data.getAsJsonArray("profiles").remove(profile(stub, "userId", r.param("userId")));
            return ApiStub.Reply.ok(Routes.message("Student removed"));
        });
        stub.route("POST", "/v2/profiles/users/details/update", r -> {
            Routes.user(stub, r);
            JsonObject profile = profile(stub, "userId", r.query("userId"));
            for (JsonElement e : r.json().getAsJsonArray("studentDetails")) {
                JsonObject change = e.getAsJsonObject();
                JsonObject field = field(profile, change.get("sectionId").getAsInt(), change.get("subSectionId").getAsInt());
                if (field == null || field.get("isValueEditable").getAsInt() != 1) {
                    return ApiStub.Reply.error(400, "Field " + change.get("subSectionId") + " can't be changed", null);
                }
                field.add("value", change.get("value"));
                if ("name".equals(field.get("key").getAsString())) profile.add("name", change.get("value"));
            }
            return ApiStub.Reply.ok(Routes.message("Profile updated"));
        });
        stub.route("POST", "/tutors/students/{studentId}/parents", r -> {
            Routes.user(stub, r);
            profile(stub, "studentId", r.param("studentId"));
            JsonObject body = r.json();
            if (!body.has("mobile") || !body.get("mobile").getAsString().matches("\\d{10}")) {
                return ApiStub.Reply.error(400, "A 10 digit mobile number is needed", null);
            }
            JsonArray parents = stub.data.getAsJsonArray("parents");
            JsonObject parent = new JsonObject();
            parent.addProperty("parentId", 500 + parents.size() + 1);
            parent.addProperty("studentId", Integer.parseInt(r.param("studentId")));
            parent.add("name", body.get("name"));
            parent.add("mobile", body.get("mobile"));
            parent.add("countryCode", body.get("countryCode"));
            parents.add(parent);
            return ApiStub.Reply.ok(Routes.message("Parent added"));
        });
    }

    /** The profile whose key is value; 404 when there is none. */
    private static JsonObject profile(ApiStub stub, String key, String value) {
        JsonObject profile = value == null ? null : Routes.find(stub, "profiles", key, value);
        if (profile == null) throw new Routes.Failure(ApiStub.Reply.error(404, "No such user", null));
        return profile;
    }

    private static JsonObject metaData(JsonObject profile) {
        JsonObject meta = new JsonObject();
        for (String key : new String[]{"userId", "studentId", "name", "imageUrl", "mobile", "email", "type", "isActive"}) {
            if (profile.has(key)) meta.add(key, profile.get(key));
        }
        return meta;
    }

    private static JsonObject field(JsonObject profile, int sectionId, int subSectionId) {
        for (JsonElement s : profile.getAsJsonArray("sections")) {
            if (s.getAsJsonObject().get("sectionId").getAsInt() != sectionId) continue;
            for (JsonElement f : s.getAsJsonObject().getAsJsonArray("subSections")) {
                if (f.getAsJsonObject().get("subSectionId").getAsInt() == subSectionId) return f.getAsJsonObject();
            }
        }
        return null;
    }

    /** The profile's sections, and for a student the parents section (each parent a field: name and number). */
    private static JsonArray sections(ApiStub stub, JsonObject profile) {
        JsonArray sections = profile.getAsJsonArray("sections").deepCopy();
        if (!profile.has("studentId")) return sections;
        int studentId = profile.get("studentId").getAsInt();
        JsonArray fields = new JsonArray();
        for (JsonElement e : stub.data.getAsJsonArray("parents")) {
            JsonObject parent = e.getAsJsonObject();
            if (parent.get("studentId").getAsInt() != studentId) continue;
            JsonObject field = new JsonObject();
            field.add("subSectionId", parent.get("parentId"));
            field.add("subSectionName", parent.get("name"));
            field.add("value", parent.get("mobile"));
            field.addProperty("key", "parent");
            field.addProperty("type", "mobile");
            fields.add(field);
        }
        JsonObject footer = new JsonObject();
        footer.addProperty("studentId", studentId);
        JsonObject parents = new JsonObject();
        parents.addProperty("sectionId", 0);
        parents.addProperty("sectionName", "Parents");
        parents.addProperty("isEditable", 1);
        parents.add("subSections", fields);
        parents.add("footerData", footer);
        sections.add(parents);
        return sections;
    }
}
