/*
 * Answers the coupon GraphQL calls by testing the query text for fixed substrings in a set order,
 * so a query that matches several tests goes to the first matching branch. The amount validator
 * runs before any token check, and every later branch needs an unexpired session found by the
 * token variable. Failures come back as an ok reply holding a GraphQL errors array, while results
 * are wrapped under data. Coupons are looked up by code regardless of case and changed in place in
 * stub.data; create and update add history entries, which history lists newest first. Student and
 * course choices are rebuilt by replaying the sent event logs through chosen over the seeded
 * lists.
 */
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The coupon endpoints of the stand-in. The app sends each coupon call as a GraphQL query or
 * mutation with its variables to /cams/graph-api; the stand-in tells them apart by what the query
 * asks for and answers in the shape the query's mapper gives. Coupons (stub.data "coupons") keep
 * what was sent: a created or updated coupon, its students and courses (replayed from the logs of
 * choices the app sends as appliedFiltersUsers / appliedFiltersCourses), its status, limits,
 * redemptions and history are what later calls read. The org's students, their filters and the
 * store's courses come from seed-coupons.json; the largest percentage discount the platform allows
 * from seed-couponcourses.json.
 */
final class CouponRoutes {

    private CouponRoutes() {
    }

    static void register(ApiStub stub) {
        CouponCoursesRoutes.register(stub);
        stub.route("POST", "/cams/graph-api", r -> graphQl(stub, r));
        // the filters of the student selection; other screens' filters are left to their routes
        stub.route("GET", "/v2/course/filters", r -> "recommend".equals(r.query("screenName"))
                ? ApiStub.Reply.ok(Routes.data(list(stub.data.getAsJsonArray("couponStudentFilters"), null))) : null);
    }

    private static ApiStub.Reply graphQl(ApiStub stub, ApiStub.Request r) {
        JsonObject body = r.json();
        String q = body.has("query") ? body.get("query").getAsString() : "";
        JsonObject v = body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : new JsonObject();
        if (q.contains("couponAmount(")) {
            JsonObject validator = new JsonObject();
            int amount = v.get("amount").getAsInt();
            validator.addProperty("couponAmount", amount >= 1 && amount <= stub.data.get("couponMaxPercentage").getAsInt());
            return answer(wrap("validator", validator));
        }
        if (!q.contains("coupon") && !q.contains("appDownloads") && !q.contains("redeems(")) return null;
        JsonObject session = Routes.find(stub, "sessions", "token", str(v, "token"));
        if (session == null || session.get("expiresAt").getAsLong() < System.currentTimeMillis()) return errors("Invalid access token");
        JsonObject user = Routes.find(stub, "users", "id", session.get("userId").getAsString());
        JsonObject coupon = findCoupon(stub, str(v, q.contains("redeems(") ? "couponCode" : "code"));
        if (q.contains("deleteCoupon")) {
            if (coupon == null) return errors("Coupon not found");
            stub.data.getAsJsonArray("coupons").remove(coupon);
            return answer(wrap("deleteCoupon", true));
        }
        if (q.contains("update(")) return update(stub, user, coupon, v, !q.contains("org {"));
        if (q.contains("fabricate")) return create(stub, user, coupon, v);
        if (q.contains("redeems(")) return redeems(stub, coupon, v);
        if (q.contains("updateHistory")) return history(coupon);
        if (q.contains("students(") && q.contains("appDownloads")) return orgStudents(stub, v);
        if (q.contains("coupons(")) return couponCards(stub, user, v);
        // a code lookup's mapper answers a missing coupon as an empty list
        if (coupon == null) return answer(wrap("coupon", q.contains("coupon:[]") ? new JsonArray() : null));
        if (q.contains("users(")) {
            JsonObject c = fields(coupon, "name", "couponType");
            JsonArray users = byIds(stub.data.getAsJsonArray("couponStudents"), coupon.getAsJsonArray("userIds"));
            c.addProperty("userCount", users.size());
            c.add("users", page(users, v, "id", "name", "mobile", "imageUrl"));
            return answer(wrap("coupon", c));
        }
        if (q.contains("courses(")) {
            JsonObject c = fields(coupon, "name", "couponType", "minimumCartValueAllowed");
            JsonArray courses = byIds(stub.data.getAsJsonArray("couponCourses"), coupon.getAsJsonArray("courseIds"));
            c.addProperty("courseCount", courses.size());
            c.add("courses", page(courses, v));
            return answer(wrap("coupon", c));
        }
        if (q.contains("userCount")) return details(stub, user, coupon);
        return answer(wrap("coupon", fields(coupon, "id", "name", "code", "startDateTime", "endDateTime", "amount", "maxAmount",
                "couponType", "discountType", "creditMode", "isActive", "isVisible", "totalLimit", "userLimit",
                "minimumCartValueAllowed", "isApplicableToAllCourses")));
    }

    /** The variables a coupon takes from the create and update mutations. */
    private static final String[] COUPON_FIELDS = {"name", "startDateTime", "endDateTime", "amount", "maxAmount", "couponType",
            "discountType", "creditMode", "totalLimit", "userLimit", "minimumCartValueAllowed", "isApplicableToAllCourses",
            "isApplicableToAllStudents", "isVisible", "isActive"};

    private static ApiStub.Reply create(ApiStub stub, JsonObject user, JsonObject existing, JsonObject v) {
        String code = str(v, "code");
        if (code == null || code.trim().isEmpty() || str(v, "name") == null) return errors("A coupon needs a name and a code");
        if (existing != null) return errors("Coupon code " + code + " is already taken");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", "c" + (stub.data.getAsJsonArray("coupons").size() + 1) + "-" + System.nanoTime() % 100000);
        coupon.addProperty("code", code.trim().toUpperCase(Locale.ROOT));
        for (String f : COUPON_FIELDS) if (v.has(f)) coupon.add(f, v.get(f));
        coupon.add("createdBy", user.get("id"));
        coupon.addProperty("createdAt", System.currentTimeMillis());
        coupon.add("userIds", chosen(stub, v.get("appliedFiltersUsers"), "couponStudents", new JsonArray()));
        coupon.add("courseIds", chosen(stub, v.get("appliedFiltersCourses"), "couponCourses", new JsonArray()));
        coupon.add("redeems", new JsonArray());
        coupon.add("history", new JsonArray());
        addHistory(coupon, "created", "Coupon created", "Created by " + user.get("name").getAsString(), "#52B062");
        stub.data.getAsJsonArray("coupons").add(coupon);
        return answer(wrap("coupon", mutated(stub, user, coupon)));
    }

    /**
     * Changes the coupon by the variables sent; each changed value is a line of its history. A
     * change of one value (status, a limit, the minimum cart value) answers the coupon's id alone.
     */
    private static ApiStub.Reply update(ApiStub stub, JsonObject user, JsonObject coupon, JsonObject v, boolean idOnly) {
        if (coupon == null) return errors("Coupon not found");
        for (String f : COUPON_FIELDS) {
            if (!v.has(f) || v.get(f).equals(coupon.get(f))) continue;
            JsonElement old = coupon.get(f);
            coupon.add(f, v.get(f));
            addHistory(coupon, f, label(f) + " changed", text(old) + " to " + text(v.get(f)), "#009AE0");
        }
        JsonArray users = chosen(stub, v.get("appliedFiltersUsers"), "couponStudents", null);
        if (users != null) {
            coupon.add("userIds", users);
            addHistory(coupon, "users", "Students changed", users.size() + " students", "#009AE0");
        }
        JsonArray courses = chosen(stub, v.get("appliedFiltersCourses"), "couponCourses", null);
        if (courses != null) {
            coupon.add("courseIds", courses);
            addHistory(coupon, "courses", "Courses changed", courses.size() + " courses", "#009AE0");
        }
        if (idOnly) return answer(fields(coupon, "id"));
        return answer(wrap("coupon", mutated(stub, user, coupon)));
    }

    private static JsonObject mutated(ApiStub stub, JsonObject user, JsonObject coupon) {
        JsonObject c = fields(coupon, "name", "id", "code");
        JsonObject org = Routes.findOrg(stub, user.get("orgId").getAsString(), null);
        c.add("org", fields(org, "id", "name"));
        c.add("createdBy", fields(user, "name"));
        return c;
    }

    /**
     * The ids chosen by a log of choices (SELECT_ALL, DESELECT_ALL, CHECK, UNCHECK, FILTER and
     * SEARCH events, then SUBMIT), replayed over the items it was made on: select and deselect all
     * act on the items the filter and search of that moment show. No log (a skipped step) gives
     * none.
     */
    private static JsonArray chosen(ApiStub stub, JsonElement log, String itemsKey, JsonArray none) {
        if (log == null || !log.isJsonArray()) return none;
        Set<String> ids = new LinkedHashSet<>();
        JsonObject filter = new JsonObject();
        String search = null;
        for (JsonElement e : log.getAsJsonArray()) {
            JsonObject event = e.getAsJsonObject();
            String data = str(event, "data");
            switch (str(event, "event")) {
                case "FILTER":
                    filter = JsonParser.parseString(data).getAsJsonObject();
                    break;
                case "SEARCH":
                    search = data;
                    break;
                case "CHECK":
                    ids.add(data);
                    break;
                case "UNCHECK":
                    ids.remove(data);
                    break;
                case "SELECT_ALL":
                case "DESELECT_ALL":
                    for (JsonElement item : matching(stub.data.getAsJsonArray(itemsKey), filter, search)) {
                        String id = item.getAsJsonObject().get("id").getAsString();
                        if (str(event, "event").equals("SELECT_ALL")) ids.add(id);
                        else ids.remove(id);
                    }
                    break;
                default:
                    break;
            }
        }
        JsonArray result = new JsonArray();
        ids.forEach(result::add);
        return result;
    }

    /** The items a filter (courses, batches, new app downloads) and a search (name or mobile) show. */
    private static JsonArray matching(JsonArray items, JsonObject filter, String search) {
        JsonArray result = new JsonArray();
        String text = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            boolean found = text.isEmpty() || str(item, "name").toLowerCase(Locale.ROOT).contains(text)
                    || (item.has("mobile") && str(item, "mobile").contains(text));
            if (found && anyOf(array(item, "courseIds"), array(filter, "courses"))
                    && anyOf(array(item, "batchIds"), array(filter, "batches"))
                    && (!"NEW_APP_DOWNLOADS".equals(str(filter, "appDownloads")) || item.get("newAppDownload").getAsBoolean())) {
                result.add(item);
            }
        }
        return result;
    }

    /** True when no ids are asked for, or the item has one of them. */
    private static boolean anyOf(JsonArray has, JsonArray wanted) {
        if (wanted == null || wanted.size() == 0) return true;
        if (has == null) return false;
        for (JsonElement w : wanted) if (has.contains(w)) return true;
        return false;
    }

    /** The org's students for the student selection, filtered, searched and paged. */
    private static ApiStub.Reply orgStudents(ApiStub stub, JsonObject v) {
        JsonObject filter = new JsonObject();
        filter.add("courses", v.get("courses"));
        filter.add("batches", v.get("batches"));
        filter.add("appDownloads", v.get("appDownloads"));
        JsonArray students = matching(stub.data.getAsJsonArray("couponStudents"), filter, str(v, "search"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(students, v)) {
            JsonObject student = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("user", fields(student, "name", "mobile", "imageUrl", "id"));
            row.add("batches", student.get("batches"));
            row.add("myCourses", student.get("myCourses"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", rows);
        data.addProperty("studentsCount", students.size());
        return answer(data);
    }

    /** The coupon's settled redemptions, each with its student and courses. */
    private static ApiStub.Reply redeems(ApiStub stub, JsonObject coupon, JsonObject v) {
        JsonArray settled = new JsonArray();
        if (coupon != null) {
            for (JsonElement e : coupon.getAsJsonArray("redeems")) {
                JsonObject redeem = e.getAsJsonObject();
                if (!"SETTLED".equals(str(redeem, "state"))) continue;
                JsonObject row = fields(redeem, "id", "discountAmount", "initialAmount", "discountedAmount", "redeemedAt");
                row.add("user", fields(Routes.find(stub, "couponStudents", "id", str(redeem, "userId")), "id", "name", "mobile", "imageUrl"));
                row.add("coupon", fields(coupon, "id", "name", "code"));
                JsonArray courses = new JsonArray();
                for (JsonElement c : byIds(stub.data.getAsJsonArray("couponCourses"), redeem.getAsJsonArray("courseIds"))) {
                    courses.add(fields(c.getAsJsonObject(), "id", "name", "price"));
                }
                row.add("courses", courses);
                settled.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("redeems", page(settled, v));
        data.addProperty("redeems_total", settled.size());
        return answer(data);
    }

    /** The coupon's changes, newest first, under its discount. */
    private static ApiStub.Reply history(JsonObject coupon) {
        if (coupon == null) return errors("Coupon not found");
        JsonArray list = new JsonArray();
        JsonArray history = coupon.getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) list.add(history.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("label", discount(coupon));
        return answer(data);
    }

    private static ApiStub.Reply details(ApiStub stub, JsonObject user, JsonObject coupon) {
        JsonObject data = fields(coupon, "name", "code", "amount", "maxAmount", "couponType", "totalLimit", "isActive", "userLimit",
                "minimumCartValueAllowed", "startDateTime", "endDateTime", "isApplicableToAllCourses");
        data.add("type", coupon.get("discountType"));
        JsonObject creator = Routes.find(stub, "users", "id", coupon.get("createdBy").getAsString());
        boolean self = coupon.get("createdBy").equals(user.get("id"));
        data.addProperty("createdBy", "Created by " + (creator == null ? "" : creator.get("name").getAsString()) + (self ? " (Self)" : ""));
        data.addProperty("userCount", coupon.getAsJsonArray("userIds").size());
        data.addProperty("courseCount", coupon.getAsJsonArray("courseIds").size());
        data.addProperty("redeemCount", settledCount(coupon));
        return answer(data);
    }

    /** The tutor's coupons as listing cards, searched by name or code. */
    private static ApiStub.Reply couponCards(ApiStub stub, JsonObject user, JsonObject v) {
        String text = str(v, "search") == null ? "" : str(v, "search").toLowerCase(Locale.ROOT);
        JsonArray cards = new JsonArray();
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (!str(coupon, "name").toLowerCase(Locale.ROOT).contains(text) && !str(coupon, "code").toLowerCase(Locale.ROOT).contains(text)) continue;
            JsonObject card = fields(coupon, "name");
            card.addProperty("label", discount(coupon));
            card.addProperty("usageHistory", "Used " + settledCount(coupon) + " times");
            String type = str(coupon, "couponType");
            card.add("couponType", tag("type", type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT), "#1A73E8"));
            String status = status(coupon);
            card.add("couponStatus", tag("text", status, "ACTIVE".equals(status) ? "#52B062" : "#9E9E9E"));
            JsonObject code = tag("text", "CODE", null);
            code.add("value", coupon.get("code"));
            card.add("couponCode", code);
            card.addProperty("isEditable", coupon.get("createdBy").equals(user.get("id")) ? 1 : 0);
            cards.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("list", page(cards, v));
        data.addProperty("totalCount", cards.size());
        return answer(data);
    }

    /** INACTIVE when switched off, EXPIRED after its end (-1: none), COMING SOON before its start, EXHAUSTED when used up (-1: no limit). */
    private static String status(JsonObject coupon) {
        long now = System.currentTimeMillis();
        long end = Long.parseLong(str(coupon, "endDateTime"));
        int limit = coupon.has("totalLimit") && !coupon.get("totalLimit").isJsonNull() ? coupon.get("totalLimit").getAsInt() : -1;
        if (!coupon.get("isActive").getAsBoolean()) return "INACTIVE";
        if (end != -1 && end < now) return "EXPIRED";
        if (Long.parseLong(str(coupon, "startDateTime")) > now) return "COMING SOON";
        if (limit != -1 && settledCount(coupon) >= limit) return "EXHAUSTED";
        return "ACTIVE";
    }

    private static JsonObject tag(String key, String value, String color) {
        JsonObject tag = new JsonObject();
        tag.addProperty(key, value);
        if (color != null) tag.addProperty("color", color);
        return tag;
    }

    private static int settledCount(JsonObject coupon) {
        int count = 0;
        for (JsonElement e : coupon.getAsJsonArray("redeems")) if ("SETTLED".equals(str(e.getAsJsonObject(), "state"))) count++;
        return count;
    }

    private static String discount(JsonObject coupon) {
        String amount = text(coupon.get("amount"));
        return "PERCENTAGE".equals(str(coupon, "discountType")) ? amount + "% OFF" : "₹ " + amount + " OFF";
    }

    private static void addHistory(JsonObject coupon, String key, String title, String text, String color) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.addProperty("title", title);
        entry.addProperty("text", text);
        entry.addProperty("color", color);
        entry.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
        coupon.getAsJsonArray("history").add(entry);
    }

    private static String label(String field) {
        return Character.toUpperCase(field.charAt(0)) + field.substring(1).replaceAll("([A-Z])", " $1").toLowerCase(Locale.ROOT);
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "none";
        String s = e.getAsString();
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private static JsonObject findCoupon(ApiStub stub, String code) {
        if (code == null) return null;
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The items whose ids are given, in the items' order. */
    private static JsonArray byIds(JsonArray items, JsonArray ids) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) if (ids.contains(e.getAsJsonObject().get("id"))) result.add(e);
        return result;
    }

    /** The page that the variables' offset and limit ask for, with only the given fields (all when none). */
    private static JsonArray page(JsonArray items, JsonObject v, String... keep) {
        int offset = v.has("offset") && !v.get("offset").isJsonNull() ? v.get("offset").getAsInt() : 0;
        int limit = v.has("limit") && !v.get("limit").isJsonNull() ? v.get("limit").getAsInt() : items.size();
        JsonArray result = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            result.add(keep.length == 0 ? items.get(i) : fields(items.get(i).getAsJsonObject(), keep));
        }
        return result;
    }

    private static JsonObject list(JsonArray items, Integer total) {
        JsonObject data = new JsonObject();
        data.add("list", items);
        if (total != null) data.addProperty("totalCount", total);
        return data;
    }

    private static JsonObject fields(JsonObject from, String... keys) {
        JsonObject result = new JsonObject();
        if (from == null) return result;
        for (String key : keys) if (from.has(key)) result.add(key, from.get(key));
        return result;
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.add(key, null);
        return o;
    }

    private static ApiStub.Reply answer(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return ApiStub.Reply.ok(body);
    }

    /** GraphQL's error shape: {"errors": [{"message": ...}]}. */
    private static ApiStub.Reply errors(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return ApiStub.Reply.ok(body);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
