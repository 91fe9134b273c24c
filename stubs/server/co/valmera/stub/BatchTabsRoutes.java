package co.valmera.stub;

import static co.valmera.stub.Routes.data;
import static co.valmera.stub.Routes.message;
import static co.valmera.stub.Routes.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints of the batch page's tabs: homework, announcements, attendance and live classes.
 */
final class BatchTabsRoutes {

    private BatchTabsRoutes() {
    }

    private static JsonArray listOf(ApiStub stub, String map, String key) {
        JsonElement list = stub.data.getAsJsonObject(map).get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonArray page(JsonArray all, ApiStub.Request r) {
        int offset = Integer.parseInt(r.query("offset")), limit = Integer.parseInt(r.query("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) page.add(all.get(i));
        return page;
    }

    private static JsonObject body(String key, JsonArray list, int count) {
        JsonObject body = new JsonObject();
        body.add(key, list);
        body.addProperty("count", count);
        return data(body);
    }

    static void register(ApiStub stub) {
        // a batch's homework, each with the number of its students who sent or had approved their work
        stub.route("GET", "/v3/{batchId}/homeworks", r -> {
            user(stub, r);
            JsonArray all = new JsonArray();
            for (JsonElement e : listOf(stub, "batch2Homeworks", r.param("batchId"))) {
                JsonObject h = e.getAsJsonObject().deepCopy();
                int sent = 0;
                for (JsonElement s : listOf(stub, "homeworkStudents", h.get("id").getAsString())) {
                    if (!s.getAsJsonObject().get("status").getAsString().equals("assigned")) sent++;
                }
                h.addProperty("submissionCount", sent);
                all.add(h);
            }
            return ApiStub.Reply.ok(data(page(all, r)));
        });
        // a homework the tutor adds to a batch, listed with its others
        stub.route("POST", "/v3/{batchId}/homework", r -> {
            user(stub, r);
            String title = r.json().has("title") ? r.json().get("title").getAsString().trim() : "";
            if (title.isEmpty()) return ApiStub.Reply.error(400, "Homework title needed", null);
            JsonObject all = stub.data.getAsJsonObject("batch2Homeworks");
            if (!all.has(r.param("batchId"))) all.add(r.param("batchId"), new JsonArray());
            int id = 0;
            for (java.util.Map.Entry<String, JsonElement> e : all.entrySet()) {
                for (JsonElement h : e.getValue().getAsJsonArray()) id = Math.max(id, h.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject homework = new JsonObject();
            homework.addProperty("id", id + 1);
            homework.addProperty("title", title);
            all.getAsJsonArray(r.param("batchId")).add(homework);
            return ApiStub.Reply.ok(message("Homework added"));
        });
        // the announcements sent to a batch, newest first
        stub.route("GET", "/batches/{batchCode}/announcements", r -> {
            user(stub, r);
            JsonArray sent = listOf(stub, "batch2Announcements", r.param("batchCode"));
            JsonArray newest = new JsonArray();
            for (int i = sent.size() - 1; i >= 0; i--) newest.add(sent.get(i));
            return ApiStub.Reply.ok(body("announcements", page(newest, r), newest.size()));
        });
        // a batch's students on a date, absent until marked
        stub.route("GET", "/v2/batches/attendance/history/{batchId}", r -> {
            user(stub, r);
            JsonElement marks = stub.data.getAsJsonObject("batch2Attendance").get(r.param("batchId") + "|" + r.query("attDate"));
            JsonArray students = new JsonArray();
            for (JsonElement e : listOf(stub, "batch2AttendanceStudents", r.param("batchId"))) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                JsonElement mark = marks == null ? null : marks.getAsJsonObject().get(s.get("studentId").getAsString());
                s.addProperty("isPresent", mark == null ? 0 : mark.getAsInt());
                students.add(s);
            }
            JsonObject body = new JsonObject();
            body.add("students", students);
            return ApiStub.Reply.ok(data(body));
        });
        // the marks of a date, kept for the next load
        stub.route("PATCH", "/v2/batches/markAttendance/{batchId}", r -> {
            user(stub, r);
            JsonObject request = r.json();
            if (!request.has("attDate")) return ApiStub.Reply.error(400, "No date", null);
            JsonObject marks = new JsonObject();
            for (JsonElement e : request.getAsJsonArray("students")) {
                JsonObject s = e.getAsJsonObject();
                marks.add(s.get("studentId").getAsString(), s.get("isPresent"));
            }
            stub.data.getAsJsonObject("batch2Attendance").add(r.param("batchId") + "|" + request.get("attDate").getAsString(), marks);
            return ApiStub.Reply.ok(message("Attendance saved"));
        });
        // the live classes of a batch (type 1) or a course (type 2): the sessions LiveRoutes keeps
        stub.route("GET", "/v2/live/classes/list/videos", r -> {
            user(stub, r);
            JsonArray all = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("liveSessions")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.has("type") || !c.has("entityId") || !c.get("type").getAsString().equals(r.query("type"))
                        || !c.get("entityId").getAsString().equals(r.query("entityId"))) continue;
                JsonObject row = new JsonObject();
                row.add("id", c.get("liveSessionId"));
                row.add("title", c.get("title"));
                if (c.has("scheduleTime")) row.addProperty("startTime", java.time.Instant.ofEpochMilli(c.get("scheduleTime").getAsLong()).toString());
                row.add("isAgora", c.get("isAgora"));
                all.add(row);
            }
            return ApiStub.Reply.ok(body("liveClasses", page(all, r), all.size()));
        });
        announcements(stub);
        folders(stub);
        // a new batch from the form alone (owned by its tutor), or with the owner and subjects of the batch it is made from
        stub.route("POST", "/v2/batches/create/", r -> createBatch(stub, r, null));
        stub.route("POST", "/v2/batches/create/{batchCode}", r -> createBatch(stub, r, r.param("batchCode")));
        // batches closed (archived) or opened again: the tutor's home lists them with the archived ones
        stub.route("PATCH", "/v2/batches/archive", r -> {
            user(stub, r);
            JsonObject request = r.json();
            if (!request.has("batchIds") || !request.has("isArchive")) return ApiStub.Reply.error(400, "batchIds and isArchive needed", null);
            for (JsonElement id : request.getAsJsonArray("batchIds")) {
                JsonObject batch = Routes.find(stub, "homeBatches", "batchId", id.getAsString());
                if (batch == null) return ApiStub.Reply.error(404, "Batch not found", null);
                batch.add("isArchive", request.get("isArchive"));
            }
            return ApiStub.Reply.ok(new JsonObject());
        });
        // students added to a batch as its members; a mobile already in the batch is not added again
        stub.route("POST", "/batches/{batchCode}/students", r -> {
            user(stub, r);
            JsonObject members = stub.data.getAsJsonObject("batchStudents");
            if (!members.has(r.param("batchCode"))) return ApiStub.Reply.error(404, "Batch not found", null);
            JsonArray batch = members.getAsJsonArray(r.param("batchCode"));
            JsonArray failed = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray("students")) {
                JsonObject s = e.getAsJsonObject();
                boolean known = false;
                for (JsonElement m : batch) known |= m.getAsJsonObject().has("mobile") && m.getAsJsonObject().get("mobile").equals(s.get("mobile"));
                if (known) {
                    failed.add(s.get("mobile"));
                    continue;
                }
                JsonObject member = new JsonObject();
                member.addProperty("studentId", 1000 + batch.size());
                member.add("name", s.get("name"));
                member.add("mobile", s.get("mobile"));
                member.addProperty("status", "current");
                batch.add(member);
            }
            JsonObject body = new JsonObject();
            body.add("failed", failed);
            return ApiStub.Reply.ok(data(body));
        });
        // one co-owner setting of a batch, kept for the next load of its settings
        stub.route("PATCH", "/batches/{batchCode}/permissions", r -> {
            user(stub, r);
            JsonObject batch = Routes.find(stub, "testBatches", "batchCode", r.param("batchCode"));
            if (batch == null) return ApiStub.Reply.error(404, "Batch not found", null);
            JsonObject change = r.json();
            JsonObject setting = null;
            for (JsonElement e : batch.getAsJsonArray("batchCoownerSettings")) {
                if (e.getAsJsonObject().get("type").equals(change.get("type"))) setting = e.getAsJsonObject();
            }
            if (setting == null) return ApiStub.Reply.error(400, "Unknown setting", null);
            setting.add("value", change.get("value"));
            return ApiStub.Reply.ok(message("Settings saved"));
        });
    }

    /** A new batch (of the batch fromCode when given) with the name and subject sent, in the tutor's batches and on the home. */
    private static ApiStub.Reply createBatch(ApiStub stub, ApiStub.Request r, String fromCode) {
        JsonObject user = user(stub, r);
        JsonObject from = fromCode == null ? null : Routes.find(stub, "testBatches", "batchCode", fromCode);
        if (fromCode != null && from == null) return ApiStub.Reply.error(404, "Batch not found", null);
        JsonObject request = r.json();
        if (!request.has("name") || request.get("name").getAsString().trim().isEmpty()) return ApiStub.Reply.error(400, "Batch name needed", null);
        JsonArray batches = stub.data.getAsJsonArray("testBatches");
        int id = 0;
        for (JsonElement e : batches) id = Math.max(id, e.getAsJsonObject().get("batchId").getAsInt());
        JsonObject batch = from != null ? from.deepCopy() : new JsonObject();
        if (from == null) {
            JsonObject owner = new JsonObject();
            owner.add("id", user.get("id"));
            owner.add("name", user.get("name"));
            JsonArray owners = new JsonArray();
            owners.add(owner);
            batch.add("owner", owners);
            batch.add("orgId", user.get("orgId"));
            batch.add("batchCoownerSettings", new JsonArray());
        }
        batch.addProperty("batchId", id + 1);
        batch.addProperty("batchCode", "BATCH" + (id + 1));
        batch.add("name", request.get("name"));
        batch.add("students", new JsonArray());
        batch.add("subjects", new JsonArray());
        // the subjects it teaches: those of the batch it is made from, and the one sent
        JsonArray subjects = from == null ? new JsonArray() : listOf(stub, "batchSubjects", from.get("batchId").getAsString()).deepCopy();
        if (request.has("subjectName")) {
            JsonObject subject = new JsonObject();
            subject.addProperty("id", 1000 + 100 * (id + 1));
            subject.add("name", request.get("subjectName"));
            subjects.add(subject);
        }
        stub.data.getAsJsonObject("batchSubjects").add(String.valueOf(id + 1), subjects);
        batches.add(batch);
        JsonObject listed = new JsonObject();
        for (String key : new String[]{"batchId", "batchCode", "name"}) listed.add(key, batch.get(key));
        stub.data.getAsJsonArray("batch2Batches").add(listed);
        JsonObject home = listed.deepCopy();
        home.addProperty("labelDesc", "");
        home.add("ownerUserId", batch.getAsJsonArray("owner").get(0).getAsJsonObject().get("id"));
        home.addProperty("isArchive", 0);
        home.addProperty("createdAt", java.time.LocalDate.now().toString());
        for (String key : new String[]{"students", "requests", "classes"}) home.add(key, new JsonArray());
        stub.data.getAsJsonArray("homeBatches").add(home);
        return ApiStub.Reply.ok(message("Batch created"));
    }

    private static void announcements(ApiStub stub) {
        // the batches the tutor may send announcements to
        stub.route("GET", "/v2/chats/batchList", r -> {
            user(stub, r);
            JsonObject body = new JsonObject();
            body.add("batches", stub.data.getAsJsonArray("batch2Batches"));
            return ApiStub.Reply.ok(data(body));
        });
        // an announcement sent to a batch, kept with its others
        stub.route("POST", "/batches/{batchCode}/announcements", r -> {
            user(stub, r);
            String text = r.json().has("message") ? r.json().get("message").getAsString().trim() : "";
            if (text.isEmpty()) return ApiStub.Reply.error(400, "Empty announcement", null);
            JsonObject sent = stub.data.getAsJsonObject("batch2Announcements");
            if (!sent.has(r.param("batchCode"))) sent.add(r.param("batchCode"), new JsonArray());
            JsonObject item = new JsonObject();
            int id = 0;
            for (java.util.Map.Entry<String, JsonElement> e : sent.entrySet()) {
                for (JsonElement a : e.getValue().getAsJsonArray()) id = Math.max(id, a.getAsJsonObject().get("id").getAsInt());
            }
            item.addProperty("id", id + 1);
            item.addProperty("message", text);
            item.addProperty("createdAt", java.time.Instant.now().toString());
            sent.getAsJsonArray(r.param("batchCode")).add(item);
            JsonArray one = new JsonArray();
            one.add(item);
            return ApiStub.Reply.ok(body("announcements", one, 1));
        });
        stub.route("DELETE", "/batches/{batchCode}/announcements/{announcementId}", r -> {
            user(stub, r);
            JsonArray sent = listOf(stub, "batch2Announcements", r.param("batchCode"));
            for (int i = 0; i < sent.size(); i++) {
                if (sent.get(i).getAsJsonObject().get("id").getAsString().equals(r.param("announcementId"))) {
                    sent.remove(i);
                    return ApiStub.Reply.ok(message("Announcement deleted"));
                }
            }
            return ApiStub.Reply.error(404, "No such announcement", null);
        });
    }

    private static JsonObject resourceSet(ApiStub stub, String batchCode) {
        JsonElement set = batchCode == null ? stub.data.get("sharedResources") : stub.data.getAsJsonObject("batchResources").get(batchCode);
        if (set == null) throw new Routes.Failure(ApiStub.Reply.error(404, "Batch not found", null));
        return set.getAsJsonObject();
    }

    /** A new folder of a batch's (or the shared) resources, listed under its parent. */
    private static ApiStub.Reply addFolder(ApiStub stub, ApiStub.Request r, String batchCode) {
        JsonObject request = r.json();
        if (!request.has("name") || request.get("name").getAsString().trim().isEmpty()) return ApiStub.Reply.error(400, "Folder name needed", null);
        int id = 0;
        JsonArray folders = allFolders(stub);
        folders.addAll(stub.data.getAsJsonObject("sharedResources").getAsJsonArray("folders"));
        for (JsonElement f : folders) id = Math.max(id, f.getAsJsonObject().get("id").getAsInt());
        JsonObject folder = new JsonObject();
        folder.addProperty("id", id + 1);
        folder.add("parentId", request.get("parentId"));
        folder.add("name", request.get("name"));
        folder.addProperty("createdByName", user(stub, r).get("name").getAsString());
        folder.add("tags", new JsonArray());
        resourceSet(stub, batchCode).getAsJsonArray("folders").add(folder);
        return ApiStub.Reply.ok(message("Folder created"));
    }

    private static JsonArray allFolders(ApiStub stub) {
        JsonArray all = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> e : stub.data.getAsJsonObject("batchResources").entrySet()) {
            all.addAll(e.getValue().getAsJsonObject().getAsJsonArray("folders"));
        }
        return all;
    }

    private static ApiStub.Reply renameFolder(ApiStub stub, ApiStub.Request r, String batchCode, String folderId) {
        for (JsonElement f : resourceSet(stub, batchCode).getAsJsonArray("folders")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(folderId)) {
                f.getAsJsonObject().add("name", r.json().get("name"));
                return ApiStub.Reply.ok(message("Folder updated"));
            }
        }
        return ApiStub.Reply.error(404, "No such folder", null);
    }

    private static void folders(ApiStub stub) {
        // a link or video added to a batch's (batchCode) or the shared resources, offered with the share card
        stub.route("POST", "/v2/videos", r -> {
            JsonObject user = user(stub, r);
            JsonObject request = r.json();
            if (!request.has("title") || !request.has("url")) return ApiStub.Reply.error(400, "Title and link needed", null);
            JsonObject set = resourceSet(stub, request.has("batchCode") ? request.get("batchCode").getAsString() : null);
            JsonArray all = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : stub.data.getAsJsonObject("batchResources").entrySet()) {
                all.addAll(e.getValue().getAsJsonObject().getAsJsonArray("videos"));
            }
            all.addAll(stub.data.getAsJsonObject("sharedResources").getAsJsonArray("videos"));
            int id = 0;
            for (JsonElement v : all) id = Math.max(id, v.getAsJsonObject().get("id").getAsInt());
            JsonObject video = new JsonObject();
            video.addProperty("id", id + 1);
            video.add("parentId", request.get("parentId"));
            video.add("title", request.get("title"));
            video.add("url", request.get("url"));
            video.addProperty("thumbnailUrl", "");
            video.addProperty("duration", "");
            video.add("createdByName", user.get("name"));
            video.addProperty("isHidden", 0);
            video.addProperty("isLive", 0);
            video.add("tags", new JsonArray());
            set.getAsJsonArray("videos").add(video);
            JsonObject body = new JsonObject();
            body.add("shareabilityDialogData", stub.data.get("resourceShareCard"));
            return ApiStub.Reply.ok(data(body));
        });
        stub.route("POST", "/v2/resources/{batchCode}", r -> {
            user(stub, r);
            return addFolder(stub, r, r.param("batchCode"));
        });
        stub.route("POST", "/v2/videos/folders", r -> {
            user(stub, r);
            return addFolder(stub, r, null);
        });
        stub.route("PATCH", "/v2/resources/{batchCode}/{folderId}", r -> {
            user(stub, r);
            return renameFolder(stub, r, r.param("batchCode"), r.param("folderId"));
        });
        stub.route("PATCH", "/v2/videos/folders/{folderId}", r -> {
            user(stub, r);
            return renameFolder(stub, r, null, r.param("folderId"));
        });
    }
}
