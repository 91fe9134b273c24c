/*
 * Registers handlers on the ApiStub that read from and write into stub.data. register first copies
 * each test batch's subjects into batchSubjects. The routes then find batches through batch(),
 * which throws a 404 Failure when the id or code is absent or unknown. Edits and new tests change
 * stub.data in place, so later requests see them. New ids come from list sizes: a batch's third
 * test gets 9000 + 2 + 1 = 9003, and a third subject added to batch 3 gets 1000 + 2 + 300 = 1302.
 */
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Creating a test: a batch's settings and subjects, a subject's chapters, a chapter's topics,
 * the org's students, and the tests tutors create (seed-tests.json). A batch's subjects are kept
 * in "batchSubjects" (batch id to list) and its tests in "batchTests" (batch code to list), where
 * the batch details' routes find them too.
 */
final class TestsRoutes {

    private TestsRoutes() {
    }

    static void register(ApiStub stub) {
        for (JsonElement e : stub.data.getAsJsonArray("testBatches")) {
            JsonObject batch = e.getAsJsonObject();
            map(stub, "batchSubjects", batch.get("batchId").getAsString()).addAll(batch.getAsJsonArray("subjects"));
        }
        stub.route("GET", "/batches/{batchCode}/settings", r -> {
            Routes.user(stub, r);
            JsonObject batch = batch(stub, "batchCode", r.param("batchCode"));
            JsonObject settings = new JsonObject();
            settings.add("owner", batch.get("owner"));
            settings.add("batchCoownerSettings", batch.get("batchCoownerSettings"));
            return ApiStub.Reply.ok(Routes.data(settings));
        });
        // the batch's name and, with subjectName, one more subject it teaches
        stub.route("PATCH", "/v2/batches/{batchCode}/edit", r -> {
            Routes.user(stub, r);
            JsonObject batch = batch(stub, "batchCode", r.param("batchCode"));
            JsonObject body = r.json();
            if (body.has("name")) batch.add("name", body.get("name"));
            if (body.has("subjectName")) {
                JsonObject subject = new JsonObject();
                JsonArray subjects = map(stub, "batchSubjects", batch.get("batchId").getAsString());
                subject.addProperty("id", 1000 + subjects.size() + 100 * batch.get("batchId").getAsInt());
                subject.add("name", body.get("subjectName"));
                subjects.add(subject);
            }
            return ApiStub.Reply.ok(Routes.message("Batch updated"));
        });
        stub.route("GET", "/v2/tests/chapters", r -> {
            Routes.user(stub, r);
            batch(stub, "batchId", r.query("batchId"));
            JsonElement chapters = stub.data.getAsJsonObject("testChapters").get(r.query("subjectId"));
            return ApiStub.Reply.ok(list(chapters != null ? chapters.getAsJsonArray() : new JsonArray()));
        });
        stub.route("GET", "/tests/chapters/{chapterId}/batchId/{batchId}", r -> {
            Routes.user(stub, r);
            batch(stub, "batchId", r.param("batchId"));
            JsonElement topics = stub.data.getAsJsonObject("testTopics").get(r.param("chapterId"));
            return ApiStub.Reply.ok(Routes.data(topics != null ? topics : new JsonArray()));
        });
        stub.route("GET", "/v2/org/students", r -> students(stub, r));
        // an offline or online test
        stub.route("POST", "/v2/batches/tests", r -> create(stub, r, false));
        // a practice test with its question paper
        stub.route("POST", "/v3/batches/tests/create", r -> create(stub, r, true));
    }

    /** The list a map of stub.data keeps under key, made when missing. */
    private static JsonArray map(ApiStub stub, String name, String key) {
        if (!stub.data.has(name)) stub.data.add(name, new JsonObject());
        JsonObject map = stub.data.getAsJsonObject(name);
        if (!map.has(key)) map.add(key, new JsonArray());
        return map.getAsJsonArray(key);
    }

    /** A list of named choices, as {"data": {"list": [...]}}. */
    private static JsonObject list(JsonArray items) {
        JsonObject body = new JsonObject();
        body.add("list", items);
        return Routes.data(body);
    }

    private static Routes.Failure notFound(String message) {
        return new Routes.Failure(ApiStub.Reply.error(404, message, null));
    }

    private static JsonObject batch(ApiStub stub, String key, String value) {
        JsonObject batch = value == null ? null : Routes.find(stub, "testBatches", key, value);
        if (batch == null) throw notFound("No such batch");
        return batch;
    }

    /** The active students of the batch the filter names, searched by name, a page at a time. */
    private static ApiStub.Reply students(ApiStub stub, ApiStub.Request r) {
        JsonObject user = Routes.user(stub, r);
        if (!user.get("orgId").getAsString().equals(r.query("orgId"))) {
            return ApiStub.Reply.error(403, "Not a member of this organisation", null);
        }
        JsonObject batch = batch(stub, "batchCode", r.query("filter"));
        String search = r.query("search") == null ? "" : r.query("search").toLowerCase();
        int offset = Integer.parseInt(r.query("offset"));
        int limit = Integer.parseInt(r.query("limit"));
        int active = 0;
        JsonArray matching = new JsonArray();
        for (JsonElement e : batch.getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            if (student.get("active").getAsInt() != 1) continue;
            active++;
            if (student.get("name").getAsString().toLowerCase().contains(search)) matching.add(student);
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
        JsonObject list = new JsonObject();
        list.addProperty("activeStudentsCount", active);
        list.add("students", page);
        return ApiStub.Reply.ok(Routes.data(list));
    }

    private static ApiStub.Reply create(ApiStub stub, ApiStub.Request r, boolean practice) {
        JsonObject user = Routes.user(stub, r);
        JsonObject test = r.json();
        JsonObject batch = batch(stub, "batchCode", test.has("batchCode") ? test.get("batchCode").getAsString() : null);
        if (!test.has("testName") || test.get("testName").getAsString().trim().isEmpty()) {
            return ApiStub.Reply.error(400, "A test needs a name", null);
        }
        if (practice && (!test.has("attachments") || test.getAsJsonArray("attachments").size() == 0)) {
            return ApiStub.Reply.error(400, "A practice test needs its question paper", null);
        }
        JsonArray tests = map(stub, "batchTests", batch.get("batchCode").getAsString());
        test.addProperty("batchTestId", 9000 + tests.size() + 1);
        test.add("createdBy", user.get("id"));
        tests.add(test);
        return ApiStub.Reply.ok(Routes.data(test));
    }
}
