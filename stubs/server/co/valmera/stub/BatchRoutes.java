package co.valmera.stub;

import static co.valmera.stub.Routes.data;
import static co.valmera.stub.Routes.message;
import static co.valmera.stub.Routes.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's batch details endpoints: class timings, subjects and faculties of a batch.
 */
final class BatchRoutes {

    private BatchRoutes() {
    }

    static void register(ApiStub stub) {
        timings(stub);
        students(stub);
        tabs(stub);
        homework(stub);
        tests(stub);
        resources(stub);
        // how long a YouTube video was watched, kept as reported
        stub.route("POST", "/v2/youtube/analytics", r -> {
            JsonObject report = r.json();
            report.add("userId", user(stub, r).get("id"));
            if (report.get("duration").getAsInt() <= 0) return ApiStub.Reply.error(400, "No watch time", null);
            stub.data.getAsJsonArray("youtubeWatch").add(report);
            return ApiStub.Reply.ok(message("Watch time saved"));
        });
    }

    private static JsonArray list(ApiStub stub, String key) {
        return stub.data.getAsJsonArray(key);
    }

    private static JsonArray listOf(ApiStub stub, String map, String key) {
        JsonElement list = stub.data.getAsJsonObject(map).get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonObject named(JsonArray list, JsonElement id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject listData(JsonArray list) {
        JsonObject body = new JsonObject();
        body.add("list", list);
        return data(body);
    }

    /** Sets the class's subject and faculty (ids and names) from the request. */
    private static void assign(ApiStub stub, JsonObject item, JsonObject request, int batchId) {
        JsonObject subject = named(listOf(stub, "batchSubjects", String.valueOf(batchId)), request.get("subjectId"));
        if (subject == null) throw new Routes.Failure(ApiStub.Reply.error(400, "Unknown subject", null));
        JsonObject faculty = null;
        for (java.util.Map.Entry<String, JsonElement> e : stub.data.getAsJsonObject("batchFaculties").entrySet()) {
            if (faculty == null) faculty = named(e.getValue().getAsJsonArray(), request.get("facultyId"));
        }
        if (faculty == null) throw new Routes.Failure(ApiStub.Reply.error(400, "Unknown faculty", null));
        item.add("subjectId", subject.get("id"));
        item.add("subjectName", subject.get("name"));
        item.add("facultyId", faculty.get("id"));
        item.add("facultyName", faculty.get("name"));
    }

    private static void timings(ApiStub stub) {
        stub.route("GET", "/v2/batch/subjects", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(listData(listOf(stub, "batchSubjects", r.query("batchId"))));
        });
        stub.route("GET", "/v2/batch/faculties", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(listData(listOf(stub, "batchFaculties", r.query("batchCode"))));
        });
        // a day's classes of a batch
        stub.route("GET", "/v2/batch/class/", r -> {
            user(stub, r);
            JsonArray timings = new JsonArray();
            for (JsonElement e : list(stub, "batchClasses")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("batchId").getAsString().equals(r.query("batchId")) && c.get("day").getAsString().equals(r.query("day"))) timings.add(c);
            }
            JsonObject body = new JsonObject();
            body.add("timings", timings);
            return ApiStub.Reply.ok(data(body));
        });
        // new classes: one for each day and time slot sent
        stub.route("POST", "/v2/batch/class", r -> {
            user(stub, r);
            JsonObject request = r.json();
            int batchId = request.get("batchId").getAsInt();
            JsonArray classes = list(stub, "batchClasses");
            for (JsonElement d : request.getAsJsonArray("timings")) {
                for (JsonElement t : d.getAsJsonObject().getAsJsonArray("classTimings")) {
                    JsonObject item = new JsonObject();
                    int id = 9001;
                    for (JsonElement e : classes) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                    item.addProperty("id", id);
                    item.addProperty("batchId", batchId);
                    item.add("day", d.getAsJsonObject().get("day"));
                    item.add("start", t.getAsJsonObject().get("start"));
                    item.add("end", t.getAsJsonObject().get("end"));
                    assign(stub, item, request, batchId);
                    classes.add(item);
                }
            }
            return ApiStub.Reply.ok(message("Class created"));
        });
        stub.route("PATCH", "/v2/batch/class", r -> {
            user(stub, r);
            JsonObject request = r.json();
            JsonObject item = named(list(stub, "batchClasses"), request.get("classId"));
            if (item == null) return ApiStub.Reply.error(404, "Class not found", null);
            if (request.get("endTime").getAsString().compareTo(request.get("startTime").getAsString()) <= 0) {
                return ApiStub.Reply.error(400, "End time should be after start time", null);
            }
            assign(stub, item, request, item.get("batchId").getAsInt());
            item.add("start", request.get("startTime"));
            item.add("end", request.get("endTime"));
            return ApiStub.Reply.ok(message("Class updated"));
        });
        stub.route("DELETE", "/v2/batch/class/{classId}", r -> {
            user(stub, r);
            JsonArray classes = list(stub, "batchClasses");
            JsonObject item = named(classes, new com.google.gson.JsonPrimitive(Integer.parseInt(r.param("classId"))));
            if (item == null) return ApiStub.Reply.error(404, "Class not found", null);
            classes.remove(item);
            return ApiStub.Reply.ok(message("Class deleted"));
        });
    }

    private static void students(ApiStub stub) {
        // a page of a batch's students of one type (current or requested), by name search
        stub.route("GET", "/v2/batches/{batchCode}/students", r -> {
            user(stub, r);
            JsonArray matching = new JsonArray();
            String search = r.query("search");
            for (JsonElement e : listOf(stub, "batchStudents", r.param("batchCode"))) {
                JsonObject s = e.getAsJsonObject();
                if (!s.get("status").getAsString().equals(r.query("type"))) continue;
                if (search != null && !s.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) continue;
                matching.add(s);
            }
            int offset = Integer.parseInt(r.query("offset")), limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject body = new JsonObject();
            body.add("students", page);
            body.addProperty("count", matching.size());
            return ApiStub.Reply.ok(data(body));
        });
        // every student of one status in a batch moves to another (accept all join requests)
        stub.route("PATCH", "/v2/batches/student/changeStatus", r -> {
            user(stub, r);
            JsonObject request = r.json();
            int changed = 0;
            for (JsonElement e : listOf(stub, "batchStudents", request.get("batchCode").getAsString())) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("status").getAsString().equals(request.get("type").getAsString())) {
                    s.add("status", request.get("status"));
                    changed++;
                }
            }
            return ApiStub.Reply.ok(message(changed + " students updated"));
        });
    }

    private static void tabs(ApiStub stub) {
        // the batch's tabs in their order
        stub.route("GET", "/v2/batch/tabs/{batchCode}", r -> {
            user(stub, r);
            java.util.List<JsonObject> tabs = new java.util.ArrayList<>();
            for (JsonElement e : listOf(stub, "batchTabs", r.param("batchCode"))) tabs.add(e.getAsJsonObject());
            tabs.sort(java.util.Comparator.comparingInt(t -> t.get("order").getAsInt()));
            JsonArray sorted = new JsonArray();
            tabs.forEach(sorted::add);
            JsonObject body = new JsonObject();
            body.add("tabs", sorted);
            return ApiStub.Reply.ok(data(body));
        });
        // new order and on/off state of the tabs sent
        stub.route("PATCH", "/v2/batch/tabs/{batchCode}", r -> {
            user(stub, r);
            JsonArray tabs = listOf(stub, "batchTabs", r.param("batchCode"));
            for (JsonElement e : r.json().getAsJsonArray("tabsColl")) {
                JsonObject change = e.getAsJsonObject();
                JsonObject tab = named(tabs, change.get("id"));
                if (tab == null) return ApiStub.Reply.error(404, "Tab not found", null);
                tab.add("order", change.get("order"));
                tab.add("isActive", change.get("isActive"));
            }
            return ApiStub.Reply.ok(message("Tabs saved"));
        });
    }

    private static boolean contains(JsonArray ids, JsonElement id) {
        for (JsonElement e : ids) if (e.getAsInt() == id.getAsInt()) return true;
        return false;
    }

    private static void homework(ApiStub stub) {
        // a page of a homework's students of one status
        stub.route("GET", "/v3/homework/{homeworkId}/students", r -> {
            user(stub, r);
            JsonArray matching = new JsonArray();
            String search = r.query("search");
            for (JsonElement e : listOf(stub, "homeworkStudents", r.param("homeworkId"))) {
                JsonObject s = e.getAsJsonObject();
                if (r.query("status") != null && !s.get("status").getAsString().equals(r.query("status"))) continue;
                if (search != null && !s.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) continue;
                matching.add(s);
            }
            int offset = Integer.parseInt(r.query("offset")), limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject body = new JsonObject();
            body.addProperty("totalStudents", matching.size());
            body.add("students", page);
            return ApiStub.Reply.ok(data(body));
        });
        // approves the submitted students picked: all but the unselected ones, or the selected ones
        stub.route("PATCH", "/v3/homework/{homeworkId}/approve", r -> {
            user(stub, r);
            JsonObject request = r.json();
            boolean all = request.get("isAllSelected").getAsBoolean();
            JsonArray approved = new JsonArray();
            for (JsonElement e : listOf(stub, "homeworkStudents", r.param("homeworkId"))) {
                JsonObject s = e.getAsJsonObject();
                if (!s.get("status").getAsString().equals("submitted")) continue;
                boolean picked = all ? !contains(request.getAsJsonArray("unselectedStudents"), s.get("studentId"))
                        : contains(request.getAsJsonArray("selectedStudents"), s.get("studentId"));
                if (!picked) continue;
                s.addProperty("status", "approved");
                approved.add(s.get("studentId"));
            }
            JsonObject record = new JsonObject();
            record.addProperty("homeworkId", Integer.parseInt(r.param("homeworkId")));
            record.add("studentIds", approved);
            record.add("sendSMS", request.get("sendSMS"));
            stub.data.getAsJsonArray("homeworkApprovals").add(record);
            return ApiStub.Reply.ok(message(approved.size() + " approved"));
        });
    }

    private static void tests(ApiStub stub) {
        // a page of the batch's tests, by name search
        stub.route("GET", "/v3/batch/tests/{batchCode}", r -> {
            user(stub, r);
            JsonArray matching = new JsonArray();
            String search = r.query("search");
            for (JsonElement e : listOf(stub, "batchTests", r.param("batchCode"))) {
                JsonObject t = e.getAsJsonObject();
                if (search != null && !t.get("testName").getAsString().toLowerCase().contains(search.toLowerCase())) continue;
                matching.add(t);
            }
            int offset = Integer.parseInt(r.query("offset")), limit = Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject body = new JsonObject();
            body.add("tests", page);
            body.addProperty("studentCount", listOf(stub, "batchStudents", r.param("batchCode")).size());
            JsonElement board = stub.data.getAsJsonObject("batchScoreboards").get(r.param("batchCode"));
            if (board != null) body.add("scoreboardSummary", scoreboard(stub, board.getAsJsonObject()));
            return ApiStub.Reply.ok(data(body));
        });
        // where a test is taken
        stub.route("GET", "/students/tests/{batchTestId}/appear", r -> {
            user(stub, r);
            for (java.util.Map.Entry<String, JsonElement> batch : stub.data.getAsJsonObject("batchTests").entrySet()) {
                for (JsonElement e : batch.getValue().getAsJsonArray()) {
                    JsonObject t = e.getAsJsonObject();
                    if (!t.get("batchTestId").getAsString().equals(r.param("batchTestId"))) continue;
                    JsonObject link = new JsonObject();
                    link.add("url", t.get("url"));
                    link.add("testId", t.get("batchTestId"));
                    link.add("onlineTestType", t.get("onlineTestType"));
                    return ApiStub.Reply.ok(data(link));
                }
            }
            return ApiStub.Reply.error(404, "Test not found", null);
        });
    }

    /** A batch's latest scoreboard in short: its test and how many of the batch are ranked on its leaderboard. */
    private static JsonObject scoreboard(ApiStub stub, JsonObject board) {
        int ranked = 0;
        JsonObject test = stub.data.getAsJsonObject("leaderboards").getAsJsonObject(board.get("testId").getAsString());
        if (test != null) {
            for (JsonElement e : test.getAsJsonArray("attempts")) {
                if (e.getAsJsonObject().get("batchTestId").equals(board.get("batchTestId"))) ranked++;
            }
        }
        JsonObject summary = board.deepCopy();
        summary.addProperty("title", board.get("testName").getAsString() + ": " + ranked + " ranked");
        return summary;
    }

    /** The folders and videos of a resource set under a parent folder, by tag ids (comma separated) and title search. */
    private static JsonObject resourcePage(ApiStub stub, JsonObject set, ApiStub.Request r, String parent, boolean shareCard) {
        java.util.Set<String> tags = new java.util.HashSet<>();
        if (r.query("tags") != null && !r.query("tags").isEmpty()) tags.addAll(java.util.Arrays.asList(r.query("tags").split(",")));
        String search = r.query("search");
        JsonObject body = new JsonObject();
        for (String kind : new String[]{"folders", "videos"}) {
            JsonArray matching = new JsonArray();
            for (JsonElement e : set.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject();
                if (!item.get("parentId").getAsString().equals(parent)) continue;
                boolean tagged = tags.isEmpty();
                for (JsonElement t : item.getAsJsonArray("tags")) tagged |= tags.contains(t.getAsJsonObject().get("id").getAsString());
                String name = item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString();
                if (!tagged || (search != null && !name.toLowerCase().contains(search.toLowerCase()))) continue;
                if (item.has("url") && item.get("url").getAsString().startsWith("/")) {
                    item = item.deepCopy();
                    item.addProperty("url", stub.baseUrl() + item.get("url").getAsString().substring(1));
                }
                matching.add(item);
            }
            body.add(kind, matching);
        }
        body.addProperty("foldersCount", body.getAsJsonArray("folders").size());
        body.addProperty("videoCount", body.getAsJsonArray("videos").size());
        if (shareCard) body.add("shareabilityDialogData", stub.data.get("resourceShareCard"));
        return data(body);
    }

    private static JsonObject batchResources(ApiStub stub, String batchCode) {
        JsonElement set = stub.data.getAsJsonObject("batchResources").get(batchCode);
        if (set == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Batch not found", null));
        return set.getAsJsonObject();
    }

    /** Removes the items of the set whose ids the body lists under key; 404 when one is missing. */
    private static void removeAll(JsonArray items, JsonObject body, String key) {
        for (JsonElement id : body.getAsJsonArray(key)) {
            JsonObject item = named(items, id);
            if (item == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Not found: " + id, null));
            items.remove(item);
        }
    }

    private static void resources(ApiStub stub) {
        // a batch's folders and videos (the tutor's view, and the students')
        stub.route("GET", "/v2/resources/{batchCode}/{parentFolderId}", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(resourcePage(stub, batchResources(stub, r.param("batchCode")), r, r.param("parentFolderId"), false));
        });
        stub.route("GET", "/v2/students/resources/{batchCode}/{parentFolderId}", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(resourcePage(stub, batchResources(stub, r.param("batchCode")), r, r.param("parentFolderId"), true));
        });
        // the org's shared (free) folders and videos
        stub.route("GET", "/v2/videos/folder/{parentFolderId}", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(resourcePage(stub, stub.data.getAsJsonObject("sharedResources"), r, r.param("parentFolderId"), true));
        });
        stub.route("DELETE", "/v2/videos/folders", r -> {
            user(stub, r);
            removeAll(stub.data.getAsJsonObject("sharedResources").getAsJsonArray("folders"), r.json(), "folderIdColl");
            return ApiStub.Reply.ok(message("Folders deleted"));
        });
        stub.route("DELETE", "/v2/videos", r -> {
            user(stub, r);
            removeAll(stub.data.getAsJsonObject("sharedResources").getAsJsonArray("videos"), r.json(), "videosIdColl");
            return ApiStub.Reply.ok(message("Videos deleted"));
        });
        // a folder taken out of a batch, or deleted from every batch
        stub.route("DELETE", "/v2/resources/{batchCode}", r -> {
            user(stub, r);
            removeAll(batchResources(stub, r.param("batchCode")).getAsJsonArray("folders"), r.json(), "folderIdColl");
            return ApiStub.Reply.ok(message("Folders removed"));
        });
        stub.route("DELETE", "/v2/folders", r -> {
            user(stub, r);
            for (java.util.Map.Entry<String, JsonElement> batch : stub.data.getAsJsonObject("batchResources").entrySet()) {
                JsonArray folders = batch.getValue().getAsJsonObject().getAsJsonArray("folders");
                for (JsonElement id : r.json().getAsJsonArray("folderIdColl")) {
                    JsonObject folder = named(folders, id);
                    if (folder != null) folders.remove(folder);
                }
            }
            return ApiStub.Reply.ok(message("Folders deleted"));
        });
        stub.route("DELETE", "/batches/{batchCode}/resources/{videoId}", r -> {
            user(stub, r);
            JsonArray videos = batchResources(stub, r.param("batchCode")).getAsJsonArray("videos");
            JsonObject video = named(videos, new com.google.gson.JsonPrimitive(Integer.parseInt(r.param("videoId"))));
            if (video == null) return ApiStub.Reply.error(404, "Video not found", null);
            videos.remove(video);
            return ApiStub.Reply.ok(message("Video deleted"));
        });
        // a video hidden from the batch's students, or shown again
        stub.route("PATCH", "/batches/{batchCode}/resources/{videoId}", r -> {
            user(stub, r);
            JsonArray videos = batchResources(stub, r.param("batchCode")).getAsJsonArray("videos");
            JsonObject video = named(videos, new com.google.gson.JsonPrimitive(Integer.parseInt(r.param("videoId"))));
            if (video == null) return ApiStub.Reply.error(404, "Video not found", null);
            video.add("isHidden", r.json().get("isHidden"));
            return ApiStub.Reply.ok(message("Video updated"));
        });
        stub.route("GET", "/v2/tags", r -> {
            user(stub, r);
            return ApiStub.Reply.ok(listData(stub.data.getAsJsonArray("resourceTags")));
        });
    }
}
