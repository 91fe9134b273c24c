package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints of the router's other screens: free study material, app downloads
 * added to batches, the referral card, user settings, a student's homework and its submission,
 * counsellors, enquiries, and a parent's search and link of a student.
 */
final class RouterRoutes {

    private RouterRoutes() {
    }

    static void register(ApiStub stub) {
        material(stub);
        signUps(stub);
        homework(stub);
        enquiries(stub);
        parents(stub);
        batch(stub);
    }

    private static void batch(ApiStub stub) {
        // a batch as its tutor or student sees it: a tutor's batch with its owner, course and co-owner settings
        stub.route("GET", "/v2/batches/{batchCode}/overview", r -> {
            Routes.user(stub, r);
            JsonObject kept = Routes.find(stub, "testBatches", "batchCode", r.param("batchCode"));
            JsonObject batch = kept != null ? overview(stub, kept) : Routes.find(stub, "feeBatches", "batchCode", r.param("batchCode"));
            if (batch == null) return ApiStub.Reply.error(404, "No such batch", null);
            return ApiStub.Reply.ok(Routes.data(batch));
        });
        // the batch's tabs, their order and which show
    }

    /** The co-owner setting types as the batch page's settings name them. */
    private static final String[][] PERMISSIONS = {{"STUDENT", "studentManagementPermission"}, {"VIDEO", "resourceManagementPermission"},
            {"ASSIGNMENT", "homeworkManagementPermission"}, {"TEST", "testPermission"}, {"ATTENDANCE", "attendancePermission"},
            {"ANNOUNCEMENT", "announcementPermission"}, {"BATCH", "batchEditPermission"}};

    /** A tutor's batch as the batch page reads it: the owner's tutor id, the course and the co-owner settings. */
    private static JsonObject overview(ApiStub stub, JsonObject kept) {
        JsonObject batch = new JsonObject();
        for (String key : new String[]{"batchId", "batchCode", "name", "courseId"}) batch.add(key, kept.get(key));
        JsonObject owner = kept.getAsJsonArray("owner").get(0).getAsJsonObject();
        batch.add("ownerUserId", owner.get("id"));
        batch.add("ownerName", owner.get("name"));
        JsonObject user = Routes.find(stub, "users", "id", owner.get("id").getAsString());
        if (user != null && user.has("tutorId")) batch.add("ownerId", user.get("tutorId"));
        JsonObject settings = new JsonObject();
        for (JsonElement e : kept.getAsJsonArray("batchCoownerSettings")) {
            JsonObject setting = e.getAsJsonObject();
            for (String[] p : PERMISSIONS) {
                if (p[0].equals(setting.get("type").getAsString())) settings.add(p[1], setting.get("value"));
            }
        }
        batch.add("batchCoownerSettings", settings);
        return batch;
    }

    private static JsonArray list(ApiStub stub, String name) {
        return stub.data.getAsJsonArray(name);
    }

    private static void material(ApiStub stub) {
        // the material's files
        stub.route("GET", "/router/files/{name}", r -> {
            JsonElement file = stub.data.getAsJsonObject("routerFiles").get(r.param("name"));
            if (file == null) return ApiStub.Reply.error(404, "No such file", null);
            return ApiStub.Reply.bytes(java.util.Base64.getDecoder().decode(file.getAsString()));
        });
        // the referral card (GraphQL); other queries are left to their routes
        stub.route("POST", "/cams/graph-api", r -> {
            JsonObject body = r.json();
            if (!body.has("query") || !body.get("query").getAsString().contains("referCard")) return null;
            JsonObject card = new JsonObject();
            card.add("referCard", stub.data.get("routerReferCard"));
            JsonObject answer = new JsonObject();
            answer.add("data", card);
            return ApiStub.Reply.ok(answer);
        });
        // the user's SMS, e-mail and notification settings
        stub.route("PATCH", "/users/settings", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject settings = new JsonObject();
            for (String key : new String[]{"sms", "emails", "notifications"}) {
                if (!r.json().has(key)) return ApiStub.Reply.error(400, key + " is required", null);
                settings.add(key, r.json().get(key));
            }
            user.add("userSettings", settings);
            return ApiStub.Reply.ok(Routes.message("Settings updated"));
        });
        stub.route("GET", "/v2/changemakers", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(page(list(stub, "routerCounsellors"), r)));
        });
    }

    private static JsonArray page(JsonArray all, ApiStub.Request r) {
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int limit = r.query("limit") == null ? all.size() : Integer.parseInt(r.query("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) page.add(all.get(i));
        return page;
    }

    private static void signUps(ApiStub stub) {
        // the students who downloaded the app (the app-download list asks with newStudents)
        stub.route("GET", "/v2/users", r -> {
            if (r.query("newStudents") == null) return null;
            Routes.user(stub, r);
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(stub, "routerSignUps")) {
                JsonObject student = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("id", student.get("id"));
                row.add("name", student.get("name"));
                row.add("mobile", student.get("mobile"));
                row.addProperty("batchCount", student.getAsJsonArray("batchIds").size());
                rows.add(row);
            }
            return ApiStub.Reply.ok(Routes.data(page(rows, r)));
        });
        // app downloads added to batches
        stub.route("POST", "/v2/batches/multiple/appDownloads", r -> {
            Routes.user(stub, r);
            JsonObject body = r.json();
            if (!body.has("userIds") || !body.has("batchIds")) return ApiStub.Reply.error(400, "userIds and batchIds are required", null);
            for (JsonElement userId : body.getAsJsonArray("userIds")) {
                JsonObject student = Routes.find(stub, "routerSignUps", "id", userId.getAsString());
                if (student == null) return ApiStub.Reply.error(404, "No such student", null);
                JsonArray batchIds = student.getAsJsonArray("batchIds");
                for (JsonElement batchId : body.getAsJsonArray("batchIds")) {
                    if (Routes.find(stub, "feeBatches", "batchId", batchId.getAsString()) == null) return ApiStub.Reply.error(404, "No such batch", null);
                    if (!batchIds.contains(batchId)) batchIds.add(batchId);
                }
            }
            return ApiStub.Reply.ok(Routes.message("Students added to the batch"));
        });
    }

    private static JsonObject submission(ApiStub stub, String homeworkId, String studentId) {
        for (JsonElement e : list(stub, "routerSubmissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("homeworkId").getAsString().equals(homeworkId) && s.get("studentId").getAsString().equals(studentId)) return s;
        }
        return null;
    }

    /** A student user's studentId (as a parent names the child), else the user's id. */
    private static String studentOf(JsonObject user) {
        return (user.has("studentId") ? user.get("studentId") : user.get("id")).getAsString();
    }

    private static void homework(ApiStub stub) {
        stub.route("GET", "/v3/student/homeworks/{batchId}", r -> {
            JsonObject user = Routes.user(stub, r);
            String studentId = r.query("studentId") != null ? r.query("studentId") : studentOf(user);
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(stub, "routerHomeworks")) {
                JsonObject hw = e.getAsJsonObject();
                if (!hw.get("batchId").getAsString().equals(r.param("batchId"))) continue;
                JsonObject row = new JsonObject();
                row.add("id", hw.get("id"));
                row.add("title", hw.get("title"));
                row.addProperty("status", submission(stub, hw.get("id").getAsString(), studentId) == null ? 0 : 1);
                rows.add(row);
            }
            return ApiStub.Reply.ok(Routes.data(page(rows, r)));
        });
        stub.route("GET", "/v3/homework/{homeworkId}/{studentId}", r -> {
            Routes.user(stub, r);
            JsonObject hw = Routes.find(stub, "routerHomeworks", "id", r.param("homeworkId"));
            if (hw == null) return ApiStub.Reply.error(404, "No such homework", null);
            JsonObject detail = hw.deepCopy();
            JsonObject s = submission(stub, r.param("homeworkId"), r.param("studentId"));
            detail.addProperty("status", s == null ? 0 : 1);
            detail.add("attachments", s == null ? new JsonArray() : s.get("attachments"));
            return ApiStub.Reply.ok(Routes.data(detail));
        });
        // a student submits a homework with its attachments
        stub.route("PATCH", "/v2/homeworks/complete/{homeworkId}", r -> {
            JsonObject user = Routes.user(stub, r);
            if (Routes.find(stub, "routerHomeworks", "id", r.param("homeworkId")) == null) return ApiStub.Reply.error(404, "No such homework", null);
            JsonObject body = r.json();
            if (!body.has("attachments") || body.getAsJsonArray("attachments").size() == 0) return ApiStub.Reply.error(400, "An attachment is required", null);
            String studentId = body.has("studentId") ? body.get("studentId").getAsString() : studentOf(user);
            JsonObject s = submission(stub, r.param("homeworkId"), studentId);
            if (s == null) {
                s = new JsonObject();
                s.addProperty("homeworkId", Integer.parseInt(r.param("homeworkId")));
                s.addProperty("studentId", Integer.parseInt(studentId));
                list(stub, "routerSubmissions").add(s);
            }
            s.add("attachments", body.getAsJsonArray("attachments"));
            return ApiStub.Reply.ok(Routes.message("Homework submitted"));
        });
    }

    private static void enquiries(ApiStub stub) {
        stub.route("GET", "/v2/enquiries", r -> {
            Routes.user(stub, r);
            String search = r.query("search");
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(stub, "routerEnquiries")) {
                String name = e.getAsJsonObject().get("name").getAsString();
                if (search == null || name.toLowerCase().contains(search.toLowerCase())) rows.add(e);
            }
            return ApiStub.Reply.ok(Routes.data(page(rows, r)));
        });
        stub.route("GET", "/enquiries/{enquiryId}/history", r -> {
            Routes.user(stub, r);
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(stub, "routerEnquiryHistory")) {
                if (e.getAsJsonObject().get("enquiryId").getAsString().equals(r.param("enquiryId"))) rows.add(e);
            }
            return ApiStub.Reply.ok(Routes.data(rows));
        });
        stub.route("POST", "/enquiries", r -> {
            Routes.user(stub, r);
            JsonObject body = r.json();
            if (!body.has("name") || !body.has("mobile")) return ApiStub.Reply.error(400, "name and mobile are required", null);
            JsonArray all = list(stub, "routerEnquiries");
            int id = 61;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            JsonObject enquiry = body.deepCopy();
            enquiry.addProperty("id", id);
            all.add(enquiry);
            JsonObject created = new JsonObject();
            created.addProperty("enquiryId", id);
            created.addProperty("message", "Enquiry created");
            created.addProperty("createdAt", java.time.LocalDate.now().toString());
            list(stub, "routerEnquiryHistory").add(created);
            return ApiStub.Reply.ok(Routes.message("Enquiry created"));
        });
        stub.route("GET", "/v2/enquiries/sources", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(stub.data.get("routerEnquirySources")));
        });
        stub.route("GET", "/v2/enquiries/subjects", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(stub.data.get("routerEnquirySubjects")));
        });
    }

    private static boolean linked(ApiStub stub, String parentId, String studentId) {
        for (JsonElement e : list(stub, "routerParentLinks")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("parentId").getAsString().equals(parentId) && link.get("studentId").getAsString().equals(studentId)) return true;
        }
        return false;
    }

    private static void parents(ApiStub stub) {
        stub.route("POST", "/parents/students/search", r -> {
            String parentId = Routes.user(stub, r).get("id").getAsString();
            String search = r.json().has("search") ? r.json().get("search").getAsString().toLowerCase() : "";
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(stub, "routerStudents")) {
                JsonObject student = e.getAsJsonObject().deepCopy();
                if (!search.isEmpty() && !student.get("name").getAsString().toLowerCase().contains(search)
                        && !student.get("mobile").getAsString().contains(search)) continue;
                student.addProperty("isLinked", linked(stub, parentId, student.get("id").getAsString()) ? 1 : 0);
                rows.add(student);
            }
            return ApiStub.Reply.ok(Routes.data(rows));
        });
        // a parent links a student
        stub.route("POST", "/parents/students", r -> {
            JsonObject parent = Routes.user(stub, r);
            String parentId = parent.get("id").getAsString();
            JsonObject body = r.json();
            JsonObject student = body.has("studentId") ? Routes.find(stub, "routerStudents", "id", body.get("studentId").getAsString()) : null;
            if (student == null) {
                return ApiStub.Reply.error(404, "No such student", null);
            }
            if (!linked(stub, parentId, body.get("studentId").getAsString())) {
                JsonObject link = new JsonObject();
                link.addProperty("parentId", Integer.parseInt(parentId));
                link.add("studentId", body.get("studentId"));
                list(stub, "routerParentLinks").add(link);
                // the student joins the parent's children (the parent's details list them)
                JsonObject child = new JsonObject();
                child.add("studentId", student.get("id"));
                child.add("name", student.get("name"));
                if (!parent.has("children")) parent.add("children", new JsonArray());
                parent.getAsJsonArray("children").add(child);
            }
            return ApiStub.Reply.ok(Routes.message("Student linked"));
        });
    }
}
