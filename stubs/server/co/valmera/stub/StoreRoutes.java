package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The course store's endpoints: courses with their overview, categories, faculties, permissions,
 * recommendations, bundles, coupons, orders and test stats (seed-store.json).
 */
final class StoreRoutes {

    private StoreRoutes() {
    }

    static void register(ApiStub stub) {
        faculties(stub);
        filters(stub);
    }

    static JsonObject course(ApiStub stub, String id) {
        JsonObject course = Routes.find(stub, "storeCourses", "id", id);
        if (course == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Course not found", null));
        return course;
    }

    static int nextId(ApiStub stub) {
        int id = stub.data.get("storeNextId").getAsInt();
        stub.data.addProperty("storeNextId", id + 1);
        return id;
    }

    private static void faculties(ApiStub stub) {
        // one page of a course's faculties, searched by name
        stub.route("GET", "/v2/course/coowner/{courseId}", r -> {
            Routes.user(stub, r);
            JsonArray all = course(stub, r.param("courseId")).getAsJsonArray("faculties");
            String search = r.query("search");
            JsonArray matching = new JsonArray();
            for (JsonElement e : all) {
                String name = e.getAsJsonObject().get("name").getAsString();
                if (search == null || name.toLowerCase().contains(search.toLowerCase())) matching.add(e);
            }
            int offset = Integer.parseInt(r.query("offset"));
            int limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject faculties = new JsonObject();
            faculties.addProperty("text", all.size() + " faculties teach this course");
            faculties.add("list", page);
            JsonObject body = new JsonObject();
            body.add("faculties", faculties);
            body.add("facultyPermission", stub.data.get("storeFacultyPermission"));
            body.add("recommendedFaculties", stub.data.get("storeRecommendedFaculties"));
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // new faculties by name and mobile
        stub.route("POST", "/v2/course/coowner/{courseId}", r -> {
            Routes.user(stub, r);
            JsonArray faculties = course(stub, r.param("courseId")).getAsJsonArray("faculties");
            JsonArray added = r.json().getAsJsonArray("faculties");
            if (added == null || added.size() == 0) return ApiStub.Reply.error(400, "No faculties to add", null);
            for (JsonElement e : added) {
                JsonObject faculty = e.getAsJsonObject().deepCopy();
                faculty.addProperty("id", nextId(stub));
                faculties.add(faculty);
            }
            return ApiStub.Reply.ok(Routes.message(added.size() + " faculty added"));
        });
        // faculties' new states: status 0 takes one out of the course
        stub.route("PUT", "/v2/course/coowner/{courseId}", r -> {
            Routes.user(stub, r);
            JsonArray faculties = course(stub, r.param("courseId")).getAsJsonArray("faculties");
            int removed = 0;
            for (JsonElement e : r.json().getAsJsonArray("faculties")) {
                JsonObject update = e.getAsJsonObject();
                if (update.get("status").getAsInt() != 0) continue;
                for (int i = faculties.size() - 1; i >= 0; i--) {
                    if (faculties.get(i).getAsJsonObject().get("id").getAsInt() == update.get("id").getAsInt()) {
                        faculties.remove(i);
                        removed++;
                    }
                }
            }
            if (removed == 0) return ApiStub.Reply.error(404, "Faculty not found", null);
            return ApiStub.Reply.ok(Routes.message("Faculty removed"));
        });
    }

    /** The options of a filter group that match a search, one page of them. */
    static JsonObject page(JsonObject group, String search, int offset, int limit) {
        JsonArray page = new JsonArray();
        int matched = 0;
        for (JsonElement e : group.getAsJsonArray("list")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            if (search != null && !name.toLowerCase().contains(search.toLowerCase())) continue;
            if (matched >= offset && matched < offset + limit) page.add(e);
            matched++;
        }
        JsonObject copy = group.deepCopy();
        copy.add("list", page);
        copy.addProperty("count", matched);
        return copy;
    }

    private static void filters(ApiStub stub) {
        // a screen's filter groups, or (typeId) one group's options, searched and paged
        stub.route("GET", "/v2/course/filters", r -> {
            Routes.user(stub, r);
            int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
            int limit = r.query("limit") == null ? 10 : Integer.parseInt(r.query("limit"));
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> screen : stub.data.getAsJsonObject("storeFilters").entrySet()) {
                if (r.query("typeId") == null && !screen.getKey().equals(r.query("screenName"))) continue;
                for (JsonElement e : screen.getValue().getAsJsonArray()) {
                    JsonObject group = e.getAsJsonObject();
                    if (r.query("typeId") != null && !group.get("id").getAsString().equals(r.query("typeId"))) continue;
                    list.add(page(group, r.query("search"), offset, limit));
                }
            }
            if (list.size() == 0) return ApiStub.Reply.error(404, "No such filter", null);
            JsonObject body = new JsonObject();
            body.add("list", list);
            return ApiStub.Reply.ok(Routes.data(body));
        });
    }
}
