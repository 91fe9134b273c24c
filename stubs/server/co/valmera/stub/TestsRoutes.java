package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Creating a test: a batch's settings and subjects, a subject's chapters, a chapter's topics,
 * the org's students, and the tests tutors create (seed-tests.json, then "tests").
 */
final class TestsRoutes {

    private TestsRoutes() {
    }

    static void register(ApiStub stub) {
        stub.route("GET", "/batches/{batchCode}/settings", r -> {
            Routes.user(stub, r);
            JsonObject batch = batch(stub, "batchCode", r.param("batchCode"));
            JsonObject settings = new JsonObject();
            settings.add("owner", batch.get("owner"));
            settings.add("batchCoownerSettings", batch.get("batchCoownerSettings"));
            return ApiStub.Reply.ok(Routes.data(settings));
        });
        stub.route("GET", "/v2/batch/subjects", r -> {
            Routes.user(stub, r);
            JsonObject batch = batch(stub, "batchId", r.query("batchId"));
            if (!batch.get("courseId").getAsString().equals(r.query("courseId"))) throw notFound("No such batch in this course");
            return ApiStub.Reply.ok(Routes.data(batch.get("subjects")));
        });
        // the batch's name and, with subjectName, one more subject it teaches
        stub.route("PATCH", "/v2/batches/{batchCode}/edit", r -> {
            Routes.user(stub, r);
            JsonObject batch = batch(stub, "batchCode", r.param("batchCode"));
            JsonObject body = r.json();
            if (body.has("name")) batch.add("name", body.get("name"));
            if (body.has("subjectName")) {
                JsonObject subject = new JsonObject();
                subject.addProperty("id", 1000 + batch.getAsJsonArray("subjects").size() + 100 * batch.get("batchId").getAsInt());
                subject.add("name", body.get("subjectName"));
                batch.getAsJsonArray("subjects").add(subject);
            }
            return ApiStub.Reply.ok(Routes.message("Batch updated"));
        });
        stub.route("GET", "/v2/tests/chapters", r -> {
            Routes.user(stub, r);
            batch(stub, "batchId", r.query("batchId"));
            JsonElement chapters = stub.data.getAsJsonObject("testChapters").get(r.query("subjectId"));
            return ApiStub.Reply.ok(Routes.data(chapters != null ? chapters : new JsonArray()));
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
        batch(stub, "batchCode", test.has("batchCode") ? test.get("batchCode").getAsString() : null);
        if (!test.has("testName") || test.get("testName").getAsString().trim().isEmpty()) {
            return ApiStub.Reply.error(400, "A test needs a name", null);
        }
        if (practice && (!test.has("attachments") || test.getAsJsonArray("attachments").size() == 0)) {
            return ApiStub.Reply.error(400, "A practice test needs its question paper", null);
        }
        JsonArray tests = stub.data.getAsJsonArray("tests");
        test.addProperty("testId", 9000 + tests.size() + 1);
        test.add("createdBy", user.get("id"));
        tests.add(test);
        return ApiStub.Reply.ok(Routes.data(test));
    }
}
