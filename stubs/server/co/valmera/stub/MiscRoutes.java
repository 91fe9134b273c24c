package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's endpoints of a test's leaderboard, the marketing posters, the Zoom link, the
 * tutor's grade bands, the install referrer and the web pages the app's web views load.
 */
final class MiscRoutes {

    private static final String[] GRADES = {"F", "E", "D", "C", "B", "A"};

    private MiscRoutes() {
    }

    static void register(ApiStub stub) {
        leaderboard(stub);
        stub.route("GET", "/v3/marketingCollateral", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(stub.data.get("posters")));
        });
        zoom(stub);
        grading(stub);
        // the install referrer comes before any login: the user is kept when the call has a token
        stub.route("POST", "/v1/users/utm", r -> {
            String utm = r.json().has("utm") ? r.json().get("utm").getAsString() : "";
            if (utm.isEmpty()) return ApiStub.Reply.error(400, "No referrer", null);
            JsonObject referrer = new JsonObject();
            referrer.addProperty("utm", utm);
            if (r.header("x-access-token") != null) referrer.add("userId", Routes.user(stub, r).get("id"));
            stub.data.getAsJsonArray("utmReferrers").add(referrer);
            return ApiStub.Reply.ok(Routes.message("Referrer saved"));
        });
        // a web page; a private one only for a valid token, with the user's name in it
        stub.route("GET", "/pages/{name}", r -> {
            JsonObject page = stub.data.getAsJsonObject("pages").getAsJsonObject(r.param("name"));
            if (page == null) return ApiStub.Reply.error(404, "No such page", null);
            String html = page.get("html").getAsString();
            if (page.has("private")) html = html.replace("{name}", Routes.user(stub, r).get("name").getAsString());
            return ApiStub.Reply.bytes(html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * A test's ranks by marks (equal marks share a rank): of one batch (batchTestId), of the
     * batches batchIdArray names ("[1,2]"), or of all; a page of them from offset.
     */
    private static void leaderboard(ApiStub stub) {
        stub.route("GET", "/v2/leaderboard/batches/tests/stats/{testId}", r -> {
            Routes.user(stub, r);
            JsonObject test = stub.data.getAsJsonObject("leaderboards").getAsJsonObject(r.param("testId"));
            if (test == null) return ApiStub.Reply.error(404, "No such test", null);
            String batchIdArray = r.query("batchIdArray");
            List<String> batchIds = batchIdArray == null ? null : Arrays.asList(batchIdArray.replaceAll("[\\[\\] ]", "").split(","));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : test.getAsJsonArray("attempts")) {
                JsonObject attempt = e.getAsJsonObject();
                if (r.query("batchTestId") != null && !attempt.get("batchTestId").getAsString().equals(r.query("batchTestId"))) continue;
                if (batchIds != null && !batchIds.contains(attempt.get("batchId").getAsString())) continue;
                rows.add(attempt.deepCopy());
            }
            rows.sort((a, b) -> Double.compare(b.get("scoredMarks").getAsDouble(), a.get("scoredMarks").getAsDouble()));
            for (int i = 0; i < rows.size(); i++) {
                boolean tied = i > 0 && rows.get(i).get("scoredMarks").getAsDouble() == rows.get(i - 1).get("scoredMarks").getAsDouble();
                rows.get(i).addProperty("rank", tied ? rows.get(i - 1).get("rank").getAsInt() : i + 1);
            }
            int offset = Integer.parseInt(r.query("offset"));
            int limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) page.add(rows.get(i));
            JsonObject data = new JsonObject();
            data.add("batches", test.get("batches"));
            data.add("stats", page);
            return ApiStub.Reply.ok(Routes.data(data));
        });
    }

    /** The link of the user's Zoom meeting room: an http(s) link is kept. */
    private static void zoom(ApiStub stub) {
        stub.route("POST", "/v3/zoom/profile", r -> {
            JsonObject user = Routes.user(stub, r);
            String link = r.json().has("zoomUrl") ? r.json().get("zoomUrl").getAsString() : "";
            if (!link.matches("https?://\\S+")) return ApiStub.Reply.error(400, "Invalid Zoom link", null);
            stub.data.getAsJsonObject("zoomLinks").addProperty(user.get("id").getAsString(), link);
            return ApiStub.Reply.ok(Routes.message("Zoom link saved"));
        });
    }

    /**
     * The user's grade bands: saved ones must each have min below max and run on without gaps (a
     * band's max is the min of the band above) up to 100.
     */
    private static void grading(ApiStub stub) {
        stub.route("GET", "/v2/batches/tests/grades/stats", r -> {
            String userId = Routes.user(stub, r).get("id").getAsString();
            JsonObject saved = stub.data.getAsJsonObject("gradingSettings");
            JsonObject body = Routes.message("Grades");
            body.add("grades", saved.has(userId) ? saved.get(userId) : saved.get("default"));
            return ApiStub.Reply.ok(body);
        });
        stub.route("PATCH", "/v2/batches/tests/grades/update/stats", r -> {
            String userId = Routes.user(stub, r).get("id").getAsString();
            JsonObject grades = r.json().getAsJsonObject("grades");
            if (grades == null) return ApiStub.Reply.error(400, "No grades", null);
            Integer below = null;
            for (String grade : GRADES) {
                JsonObject band = grades.getAsJsonObject(grade);
                if (band == null) continue;
                int min = band.get("min").getAsInt();
                int max = band.get("max").getAsInt();
                if (min >= max) return ApiStub.Reply.error(400, "Grade " + grade + ": min must be below max", null);
                if (below != null && below != min) return ApiStub.Reply.error(400, "Grades must run on without gaps", null);
                below = max;
            }
            if (below == null || below != 100) return ApiStub.Reply.error(400, "The top grade must end at 100", null);
            stub.data.getAsJsonObject("gradingSettings").add(userId, grades);
            return ApiStub.Reply.ok(Routes.message("Grades updated"));
        });

        stub.route("POST", "/users/leads", r -> {
            if (!stub.data.has("leads")) stub.data.add("leads", new com.google.gson.JsonArray());
            stub.data.getAsJsonArray("leads").add(r.json());
            return ApiStub.Reply.ok(Routes.message("Request sent"));
        });
    }
}
