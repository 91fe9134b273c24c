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
        categories(stub);
        testStats(stub);
        recommendations(stub);
        StorePagesRoutes.prices(stub);
        // a store course deleted by its batch code (the course page sends its id); other batches are left to their routes
        stub.route("DELETE", "/batches/{batchCode}", r -> {
            JsonObject course = Routes.find(stub, "storeCourses", "batchCode", r.param("batchCode"));
            if (course == null) return null;
            Routes.user(stub, r);
            stub.data.getAsJsonArray("storeCourses").remove(course);
            return ApiStub.Reply.ok(Routes.message("Course deleted"));
        });
        // last: other paths of one segment under /v2/course/ go on to their routes
        courses(stub);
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
        // one filter group's options (typeId), searched and paged; a screen's groups are left to other routes
        stub.route("GET", "/v2/course/filters", r -> {
            if (r.query("typeId") == null) return null;
            Routes.user(stub, r);
            int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
            int limit = r.query("limit") == null ? 10 : Integer.parseInt(r.query("limit"));
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> screen : stub.data.getAsJsonObject("storeFilters").entrySet()) {
                for (JsonElement e : screen.getValue().getAsJsonArray()) {
                    JsonObject group = e.getAsJsonObject();
                    if (!group.get("id").getAsString().equals(r.query("typeId"))) continue;
                    list.add(page(group, r.query("search"), offset, limit));
                }
            }
            if (list.size() == 0) return null;
            JsonObject body = new JsonObject();
            body.add("list", list);
            return ApiStub.Reply.ok(Routes.data(body));
        });
    }

    private static JsonObject category(ApiStub stub, String id) {
        JsonObject category = Routes.find(stub, "storeCategories", "id", id);
        if (category == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Category not found", null));
        return category;
    }

    private static void courses(ApiStub stub) {
        // a course's overview
        stub.route("GET", "/v2/course/{courseId}", r -> {
            if (!r.param("courseId").matches("\\d+")) return null;
            JsonObject user = Routes.user(stub, r);
            JsonObject body = new JsonObject();
            body.add("course", StorePagesRoutes.coursePage(stub, r, user, course(stub, r.param("courseId"))));
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // an edited course: details, price, validity, categories, resell permissions, restrictions
        stub.route("PUT", "/v2/course/edit", r -> {
            Routes.user(stub, r);
            JsonObject edit = r.json();
            JsonObject overview = course(stub, edit.get("courseId").getAsString()).getAsJsonObject("overview");
            float price = edit.get("price").getAsFloat();
            float discount = edit.has("discount") ? edit.get("discount").getAsFloat() : 0;
            if (price <= 0 || discount >= price) return ApiStub.Reply.error(406, "Discount must be less than the price", null);
            JsonObject details = overview.getAsJsonObject("details");
            details.add("name", edit.get("name"));
            details.add("description", edit.get("description"));
            if (edit.has("imageUrl")) details.add("thumbnail", edit.get("imageUrl"));
            JsonObject metadata = overview.getAsJsonObject("metadata");
            metadata.addProperty("price", price);
            metadata.addProperty("discount", discount);
            metadata.add("isShareable", edit.get("isShareable"));
            JsonObject prices = overview.getAsJsonObject("priceDetails");
            prices.addProperty("coursePrice", price);
            prices.addProperty("discount", discount);
            prices.add("ifFeeHandledByTutor", edit.get("ifFeeHandledByTutor"));
            JsonObject duration = new JsonObject();
            duration.add("isLifetime", edit.get("lifetime"));
            duration.add("isExpiryFixed", edit.get("isExpiryFixed"));
            duration.add("fixedExpiryDate", edit.get("fixedExpiryDate"));
            duration.add("expiryDateValue", edit.get("dateValue"));
            duration.add("expiryDateType", edit.has("dateType") ? edit.get("dateType") : edit.get("dateType "));
            overview.add("duration", duration);
            JsonArray categories = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> entry : edit.getAsJsonObject("categoryMap").entrySet()) {
                JsonObject source = category(stub, entry.getKey());
                JsonObject category = new JsonObject();
                category.add("id", source.get("id"));
                category.add("name", source.get("name"));
                JsonArray subCat = new JsonArray();
                for (JsonElement id : entry.getValue().getAsJsonArray()) {
                    JsonObject sub = null;
                    for (JsonElement e : source.getAsJsonArray("subCategories")) {
                        if (e.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) sub = e.getAsJsonObject();
                    }
                    if (sub == null) return ApiStub.Reply.error(406, "Unknown sub-category " + id, null);
                    subCat.add(sub);
                }
                category.add("subCat", subCat);
                categories.add(category);
            }
            overview.add("categories", categories);
            JsonObject shared = edit.getAsJsonObject("sharedPermissions");
            for (JsonElement e : overview.getAsJsonObject("createdBy").getAsJsonArray("sharedPermissions")) {
                JsonObject permission = e.getAsJsonObject();
                if (shared != null && shared.has(permission.get("key").getAsString())) {
                    permission.add("status", shared.get(permission.get("key").getAsString()));
                }
            }
            JsonObject restrictions = overview.getAsJsonObject("videoRestrictions");
            restrictions.add("isWebVideoAllowed", edit.get("isWebVideoAllowed"));
            restrictions.add("isVideoRestricted", edit.get("isVideoRestricted"));
            restrictions.add("videoMaxCount", edit.getAsJsonObject("videoRestrictions").get("maxCount"));
            restrictions.add("videoMaxDuration", edit.getAsJsonObject("videoRestrictions").get("maxDuration"));
            return ApiStub.Reply.ok(Routes.message("Course updated"));
        });
    }

    private static void categories(ApiStub stub) {
        // the store's categories, or ("[id]") one category's sub-categories
        stub.route("GET", "/v2/course/categoryList/get", r -> {
            Routes.user(stub, r);
            String query = r.query("categoryId");
            JsonArray list = new JsonArray();
            if (query == null || query.isEmpty()) {
                for (JsonElement e : stub.data.getAsJsonArray("storeCategories")) {
                    JsonObject category = new JsonObject();
                    category.add("id", e.getAsJsonObject().get("id"));
                    category.add("name", e.getAsJsonObject().get("name"));
                    list.add(category);
                }
            } else {
                list = category(stub, query.replaceAll("[\\[\\]]", "")).getAsJsonArray("subCategories");
            }
            JsonObject body = new JsonObject();
            body.add("categories", list);
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // new sub-categories of a category, by name
        stub.route("POST", "/v2/course/subcategory", r -> {
            Routes.user(stub, r);
            JsonObject request = r.json();
            JsonArray subCategories = category(stub, request.get("parentId").getAsString()).getAsJsonArray("subCategories");
            JsonArray created = new JsonArray();
            for (JsonElement name : request.getAsJsonArray("subcategoryList")) {
                for (JsonElement e : subCategories) {
                    if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name.getAsString())) {
                        return ApiStub.Reply.error(406, name.getAsString() + " already exists", null);
                    }
                }
                JsonObject sub = new JsonObject();
                sub.addProperty("id", nextId(stub));
                sub.add("name", name);
                subCategories.add(sub);
                created.add(sub);
            }
            JsonObject body = new JsonObject();
            body.add("list", created);
            return ApiStub.Reply.ok(Routes.data(body));
        });
    }

    private static void testStats(ApiStub stub) {
        // a student's first and latest attempt of a course's test (the user's own without studentId)
        stub.route("GET", "/v2/course/content/testStats/{courseId}/{testId}/{contentId}", r -> {
            JsonObject user = Routes.user(stub, r);
            String studentId = r.query("studentId") != null ? r.query("studentId") : user.get("id").getAsString();
            for (JsonElement e : stub.data.getAsJsonArray("storeTestStats")) {
                JsonObject stats = e.getAsJsonObject();
                if (stats.get("courseId").getAsString().equals(r.param("courseId")) && stats.get("testId").getAsString().equals(r.param("testId"))
                        && stats.get("contentId").getAsString().equals(r.param("contentId")) && stats.get("studentId").getAsString().equals(studentId)) {
                    return ApiStub.Reply.ok(Routes.data(stats));
                }
            }
            return ApiStub.Reply.error(404, "No attempts of this test", null);
        });
    }

    private static void recommendations(ApiStub stub) {
        // one page of the students a course can be recommended to: searched by name and filtered by
        // the recommend screen's filters (a key such as batchId with "[41,42]" matches the student's batchIds)
        stub.route("GET", "/v2/course/recommend/users", r -> {
            Routes.user(stub, r);
            java.util.List<String> paging = java.util.Arrays.asList("limit", "offset", "recommendCourseId", "search");
            JsonArray matching = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("storeStudents")) {
                JsonObject student = e.getAsJsonObject();
                boolean match = r.query("search") == null
                        || student.get("name").getAsString().toLowerCase().contains(r.query("search").toLowerCase());
                for (java.util.Map.Entry<String, String> filter : r.query.entrySet()) {
                    if (paging.contains(filter.getKey())) continue;
                    JsonArray values = student.getAsJsonArray(filter.getKey() + "s");
                    boolean any = false;
                    for (String id : filter.getValue().replaceAll("[\\[\\] ]", "").split(",")) {
                        if (values != null && values.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(id)))) any = true;
                    }
                    match &= any;
                }
                if (match) matching.add(student);
            }
            int offset = Integer.parseInt(r.query("offset"));
            int limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject body = new JsonObject();
            body.add("list", page);
            body.addProperty("count", matching.size());
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // a course recommended to students, by SMS too when sendSMS is 1
        stub.route("POST", "/v2/course/recommend/notify", r -> {
            Routes.user(stub, r);
            JsonObject recommendation = r.json();
            course(stub, recommendation.get("courseId").getAsString());
            JsonArray students = recommendation.getAsJsonArray("studentIds");
            if (students == null || students.size() == 0) return ApiStub.Reply.error(406, "Select at least one student", null);
            stub.data.getAsJsonArray("storeRecommendations").add(recommendation);
            return ApiStub.Reply.ok(Routes.message("Course recommended to " + students.size() + " students"));
        });
    }
}
