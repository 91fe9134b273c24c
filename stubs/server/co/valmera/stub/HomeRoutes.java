/*
 * Adds its handlers to the ApiStub, each reading the shared JSON in stub.data, where homeBatches
 * backs the batch list, code check, join request, day's events and dashboard figures. Handlers
 * other than the icon and CMS instruction routes first resolve the caller through Routes.user, and
 * in several of them a studentId query swaps in the student's user record from childOf. batchesOf
 * keeps batches whose ownerUserId matches the user's id or whose students hold the user's
 * studentId, and figures counts only those with isArchive 0. Answers are built on deep copies, but
 * a join request is appended to the stored batch's requests array.
 */
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's endpoints of the homes: the bottom tabs and toolbar buttons (with their icons) of each kind of user,
 * the tutor's batches (paged, searched, sorted, active or archived) and the student's, a batch
 * code's check and a student's request to join, the tutor's and the student's figures, a day's
 * classes, the org's survey or deeplink of a screen, and a CMS test's instructions.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(ApiStub stub) {
        // the students' and parents' sessions of the home's seed
        if (stub.data.has("homeSessions")) stub.data.getAsJsonArray("sessions").addAll(stub.data.getAsJsonArray("homeSessions"));
        stub.route("GET", "/v2/org/home/tabs", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject home = stub.data.getAsJsonObject("homeTabs").getAsJsonObject(user.get("type").getAsString());
            if (home == null) return ApiStub.Reply.error(404, "No home for this user", null);
            // the toolbar buttons' icons, served here
            home = home.deepCopy();
            for (JsonElement e : home.getAsJsonArray("toolbarItems")) {
                JsonObject item = e.getAsJsonObject();
                String icon = item.get("iconUrl").getAsString();
                if (icon.startsWith("/")) item.addProperty("iconUrl", stub.baseUrl() + icon.substring(1));
            }
            return ApiStub.Reply.ok(Routes.data(home));
        });
        stub.route("GET", "/home/icons/{name}", r -> {
            JsonElement icon = stub.data.getAsJsonObject("homeIcons").get(r.param("name"));
            if (icon == null) return ApiStub.Reply.error(404, "No such icon", null);
            return ApiStub.Reply.bytes(java.util.Base64.getDecoder().decode(icon.getAsString()));
        });
        batches(stub);
        stub.route("GET", "/tutors/dashboard", r -> ApiStub.Reply.ok(Routes.data(figures(stub, Routes.user(stub, r)))));
        stub.route("GET", "/students/dashboard", r -> {
            JsonObject user = Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(figures(stub, r.query("studentId") != null ? childOf(stub, r.query("studentId")) : user)));
        });
        // the classes of the day's weekday in the user's batches
        stub.route("GET", "/v2/events", r -> {
            JsonObject user = Routes.user(stub, r);
            int weekday = LocalDate.parse(r.query("date")).getDayOfWeek().getValue();
            JsonArray events = new JsonArray();
            for (JsonObject batch : batchesOf(stub, r.query("studentId") != null ? childOf(stub, r.query("studentId")) : user)) {
                for (JsonElement e : batch.getAsJsonArray("classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("weekday").getAsInt() != weekday) continue;
                    JsonObject event = c.deepCopy();
                    event.addProperty("batchName", batch.get("name").getAsString());
                    events.add(event);
                }
            }
            JsonObject data = new JsonObject();
            data.add("events", events);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        // the org's ask of a screen: a survey (type 0) or a deeplink (type 1 or more); type -1 none
        stub.route("GET", "/v2/org/monkey", r -> {
            Routes.user(stub, r);
            JsonObject survey = stub.data.getAsJsonObject("homeSurveys").getAsJsonObject(r.query("screen"));
            if (survey == null) {
                survey = new JsonObject();
                survey.addProperty("type", -1);
            }
            return ApiStub.Reply.ok(Routes.data(survey));
        });
        stub.route("GET", "/test/{testId}/instructions", r -> {
            if (r.header("x-cms-access-token") == null) return ApiStub.Reply.error(401, "No CMS token", null);
            JsonObject test = stub.data.getAsJsonObject("cmsInstructions").getAsJsonObject(r.param("testId"));
            if (test == null) return ApiStub.Reply.error(404, "No such test", null);
            return ApiStub.Reply.ok(Routes.data(test));
        });
    }

    private static void batches(ApiStub stub) {
        // a page of the user's batches: the tutor's own, a student's (or a parent's child's)
        stub.route("GET", "/v2/batches/details", r -> {
            JsonObject user = Routes.user(stub, r);
            String search = r.query("search");
            boolean archived = "1".equals(r.query("isArchive"));
            List<JsonObject> mine = batchesOf(stub, r.query("studentId") != null ? childOf(stub, r.query("studentId")) : user);
            int active = 0, archivedCount = 0;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject batch : mine) {
                boolean isArchived = batch.get("isArchive").getAsInt() == 1;
                if (isArchived) archivedCount++; else active++;
                if (isArchived != archived) continue;
                if (search != null && !search.isEmpty()
                        && !batch.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
                rows.add(batch);
            }
            if ("batchName".equals(r.query("sortBy"))) rows.sort(Comparator.comparing(b -> b.get("name").getAsString()));
            else rows.sort(Comparator.comparing((JsonObject b) -> b.get("createdAt").getAsString()).reversed());
            int offset = Integer.parseInt(r.query("offset"));
            int limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
                JsonObject batch = rows.get(i).deepCopy();
                batch.addProperty("currentStudentsCount", batch.getAsJsonArray("students").size());
                // the students as the list shows them (their names where the stand-in knows them)
                JsonArray students = new JsonArray();
                for (JsonElement id : batch.getAsJsonArray("students")) {
                    JsonObject student = new JsonObject();
                    student.add("studentId", id);
                    JsonObject known = Routes.find(stub, "users", "studentId", id.getAsString());
                    if (known != null) student.add("name", known.get("name"));
                    students.add(student);
                }
                batch.add("students", students);
                page.add(batch);
            }
            JsonObject data = new JsonObject();
            data.add("batchList", page);
            data.addProperty("totalBatchesCount", active);
            data.addProperty("archivedBatchesCount", archivedCount);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        stub.route("GET", "/batches/{batchCode}/check", r -> {
            Routes.user(stub, r);
            JsonObject batch = byCode(stub, r.param("batchCode"));
            if (batch == null) return ApiStub.Reply.error(404, "No batch with this code", null);
            JsonObject data = new JsonObject();
            data.addProperty("batchCode", batch.get("batchCode").getAsString());
            data.addProperty("name", batch.get("name").getAsString());
            return ApiStub.Reply.ok(Routes.data(data));
        });
        // a student's request to join: kept on the batch until its tutor accepts it
        stub.route("POST", "/students/batches/{batchCode}/requests", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject batch = byCode(stub, r.param("batchCode"));
            if (batch == null) return ApiStub.Reply.error(404, "No batch with this code", null);
            JsonObject student = r.query("studentId") != null ? childOf(stub, r.query("studentId")) : user;
            if (student == null || !student.has("studentId")) return ApiStub.Reply.error(403, "Only a student can join a batch", null);
            JsonElement studentId = student.get("studentId");
            if (batch.getAsJsonArray("students").contains(studentId) || batch.getAsJsonArray("requests").contains(studentId)) {
                return ApiStub.Reply.error(409, "You have already asked to join this batch", null);
            }
            batch.getAsJsonArray("requests").add(studentId);
            return ApiStub.Reply.ok(Routes.message("Request sent to join " + batch.get("name").getAsString()));
        });
    }

    /** A batch by its code, in any case (the app sends codes in lower case). */
    private static JsonObject byCode(ApiStub stub, String code) {
        for (JsonElement e : stub.data.getAsJsonArray("homeBatches")) {
            if (e.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The tutor's own batches (by ownerUserId), or those a student is in. */
    private static List<JsonObject> batchesOf(ApiStub stub, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user == null) return list;
        for (JsonElement e : stub.data.getAsJsonArray("homeBatches")) {
            JsonObject batch = e.getAsJsonObject();
            boolean owner = batch.get("ownerUserId").getAsInt() == user.get("id").getAsInt();
            boolean member = user.has("studentId") && batch.getAsJsonArray("students").contains(user.get("studentId"));
            if (owner || member) list.add(batch);
        }
        return list;
    }

    /** A student (as a user) by studentId, for a parent's calls about a child. */
    private static JsonObject childOf(ApiStub stub, String studentId) {
        return Routes.find(stub, "users", "studentId", studentId);
    }

    /** The user's figures, counted from their active batches. */
    private static JsonObject figures(ApiStub stub, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject batch : batchesOf(stub, user)) if (batch.get("isArchive").getAsInt() == 0) mine.add(batch);
        int students = 0, classes = 0;
        for (JsonObject batch : mine) {
            students += batch.getAsJsonArray("students").size();
            classes += batch.getAsJsonArray("classes").size();
        }
        JsonArray stats = new JsonArray();
        stats.add(stat("Batches", String.valueOf(mine.size())));
        if (!user.has("studentId")) stats.add(stat("Students", String.valueOf(students)));
        stats.add(stat("Classes a week", String.valueOf(classes)));
        JsonObject data = new JsonObject();
        data.add("stats", stats);
        return data;
    }

    private static JsonObject stat(String label, String value) {
        JsonObject stat = new JsonObject();
        stat.addProperty("label", label);
        stat.addProperty("value", value);
        return stat;
    }
}
