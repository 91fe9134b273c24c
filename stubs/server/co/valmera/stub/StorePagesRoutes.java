package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The course store's pages (seed-storepages.json beside seed-store.json): the course listing
 * (searched, by category and filter, paged), a category's sub-categories with their links, a
 * course's page tabs, content folders and updates, its publish, featured and delete actions and
 * shared permissions, its price with the coupon the student has claimed, the courses bundled with
 * it, and carts, orders and purchases. A purchase is recorded only for an order of the buyer's
 * with a payment id; the checkout stand-in never pays, so only a test's own call leads to one.
 */
final class StorePagesRoutes {

    private StorePagesRoutes() {
    }

    static void register(ApiStub stub) {
        listing(stub);
        page(stub);
        orders(stub);
    }

    private static JsonObject overview(ApiStub stub, String courseId) {
        return StoreRoutes.course(stub, courseId).getAsJsonObject("overview");
    }

    private static int num(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The user's purchase of the course, or null. */
    static JsonObject purchase(ApiStub stub, JsonObject user, int courseId) {
        for (JsonElement e : stub.data.getAsJsonArray("storePurchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsInt() == user.get("id").getAsInt() && p.get("courseId").getAsInt() == courseId) return p;
        }
        return null;
    }

    static boolean purchased(ApiStub stub, JsonObject user, int courseId) {
        return purchase(stub, user, courseId) != null;
    }

    /** The price a course sells at: its price less its discount. */
    private static long payable(JsonObject overview) {
        JsonObject prices = overview.getAsJsonObject("priceDetails");
        return Math.round(prices.get("coursePrice").getAsDouble() - (prices.has("discount") ? prices.get("discount").getAsDouble() : 0));
    }

    private static java.util.Set<String> idList(String value) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        if (value == null) return ids;
        for (String id : value.replace("[", "").replace("]", "").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }

    /**
     * A course as its page reads it: its overview (bought or not by this user), with the details
     * the course detail screen reads beside it (name, price, validity, sub courses, links).
     */
    static JsonObject coursePage(ApiStub stub, ApiStub.Request r, JsonObject user, JsonObject course) {
        JsonObject page = course.getAsJsonObject("overview").deepCopy();
        int bought = purchased(stub, user, course.get("id").getAsInt()) ? 1 : 0;
        page.getAsJsonObject("metadata").addProperty("isPurchased", bought);
        JsonObject details = page.getAsJsonObject("details");
        for (String key : new String[]{"id", "name", "description", "thumbnail"}) page.add(key, details.get(key));
        JsonObject prices = page.getAsJsonObject("priceDetails");
        page.add("price", prices.get("coursePrice"));
        page.add("discount", prices.get("discount"));
        page.addProperty("totalPayableAmount", payable(page));
        prices.addProperty("totalPayableAmount", payable(page));
        JsonObject duration = page.getAsJsonObject("duration");
        page.add("lifetime", duration.get("isLifetime"));
        page.add("expiryDateValue", duration.get("expiryDateValue"));
        page.add("expiryDateType", duration.get("expiryDateType"));
        page.addProperty("isPurchased", bought);
        page.add("batches", course.has("batches") ? course.get("batches") : new JsonArray());
        if (page.has("socialLinks")) page.add("shareUrl", page.getAsJsonObject("socialLinks").get("copyUrl"));
        page.add("tncUrl", page.getAsJsonObject("metadata").get("tncUrl"));
        JsonObject purchase = purchase(stub, user, course.get("id").getAsInt());
        if (purchase != null) {
            // the receipt of the order it was bought with, served by this stand-in
            page.addProperty("receiptUrl", "http://" + r.header("host") + "/v2/course/receipt/" + purchase.get("orderId").getAsString() + ".pdf");
            page.add("receiptDate", purchase.get("date"));
        }
        return page;
    }

    private static void listing(ApiStub stub) {
        // one page of the store's courses: searched by name, of a tab's category, of picked
        // sub-categories and of the picked filter options
        stub.route("GET", "/v2/courses", r -> {
            JsonObject user = Routes.user(stub, r);
            int offset = Integer.parseInt(r.query("offset"));
            int limit = Integer.parseInt(r.query("limit"));
            String search = r.query("search");
            String tab = r.query("tabCategoryId");
            java.util.Set<String> picked = idList(r.query("categoryId"));
            JsonArray matching = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("storeCourses")) {
                JsonObject course = e.getAsJsonObject();
                JsonObject overview = course.getAsJsonObject("overview");
                String name = overview.getAsJsonObject("details").get("name").getAsString();
                if (search != null && !name.toLowerCase().contains(search.toLowerCase())) continue;
                java.util.Set<String> categories = new java.util.HashSet<>();
                for (JsonElement c : overview.getAsJsonArray("categories")) {
                    categories.add(c.getAsJsonObject().get("id").getAsString());
                    for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subCat")) categories.add(s.getAsJsonObject().get("id").getAsString());
                }
                if (tab != null && !"-1".equals(tab) && !categories.contains(tab)) continue;
                if (!picked.isEmpty() && java.util.Collections.disjoint(picked, categories)) continue;
                boolean filtered = true;
                JsonObject values = course.has("filterValues") ? course.getAsJsonObject("filterValues") : new JsonObject();
                for (JsonElement f : stub.data.getAsJsonObject("storeFilters").getAsJsonArray("COURSE_LISTING")) {
                    String key = f.getAsJsonObject().get("key").getAsString();
                    java.util.Set<String> wanted = idList(r.query(key));
                    if (wanted.isEmpty()) continue;
                    java.util.Set<String> has = new java.util.HashSet<>();
                    if (values.has(key)) for (JsonElement v : values.getAsJsonArray(key)) has.add(v.getAsString());
                    if (java.util.Collections.disjoint(wanted, has)) filtered = false;
                }
                if (!filtered) continue;
                JsonObject item = new JsonObject();
                item.add("id", course.get("id"));
                item.add("name", overview.getAsJsonObject("details").get("name"));
                item.add("thumbnail", overview.getAsJsonObject("details").get("thumbnail"));
                item.add("price", overview.getAsJsonObject("priceDetails").get("coursePrice"));
                item.add("discount", overview.getAsJsonObject("priceDetails").get("discount"));
                item.addProperty("isPurchased", purchased(stub, user, course.get("id").getAsInt()) ? 1 : 0);
                item.add("isOwn", overview.getAsJsonObject("metadata").get("isOwn"));
                item.add("isReselling", overview.getAsJsonObject("metadata").get("isReselling"));
                matching.add(item);
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject body = new JsonObject();
            body.add("courses", page);
            body.addProperty("totalCount", matching.size());
            if (tab != null && !"-1".equals(tab)) {
                JsonObject category = Routes.find(stub, "storeCategories", "id", tab);
                if (category != null) {
                    body.add("categoryIdHeader", category.get("name"));
                    body.add("categories", category.get("subCategories"));
                }
            }
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // the course listing's filters (its screen's filter groups)
        stub.route("GET", "/v2/course/filters", r -> {
            if (!"COURSE_LISTING".equals(r.query("screenName")) || r.query("typeId") != null) return null;
            Routes.user(stub, r);
            JsonObject body = new JsonObject();
            body.add("list", stub.data.getAsJsonObject("storeFilters").get("COURSE_LISTING"));
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // a category's sub-categories, each linking to the course listing of it
        stub.route("GET", "/v2/course/category/get", r -> {
            Routes.user(stub, r);
            JsonObject category = Routes.find(stub, "storeCategories", "id", r.query("tabCategoryId"));
            if (category == null) return ApiStub.Reply.error(404, "Category not found", null);
            JsonArray list = new JsonArray();
            for (JsonElement e : category.getAsJsonArray("subCategories")) {
                JsonObject sub = e.getAsJsonObject();
                JsonObject deeplink = new JsonObject();
                deeplink.addProperty("screen", "SCREEN_STORE_LISTING");
                deeplink.addProperty("paramOne", "categoryId=[" + sub.get("id").getAsString() + "]");
                deeplink.addProperty("paramTwo", category.get("id").getAsString());
                deeplink.add("paramThree", category.get("name"));
                JsonObject item = new JsonObject();
                item.add("id", sub.get("id"));
                item.add("name", sub.get("name"));
                item.add("deeplink", deeplink);
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("categories", list);
            return ApiStub.Reply.ok(Routes.data(body));
        });
    }

    private static void page(ApiStub stub) {
        // the course page's tabs in their order
        stub.route("GET", "/v2/course/courseTabList/{courseId}", r -> {
            Routes.user(stub, r);
            JsonObject course = StoreRoutes.course(stub, r.param("courseId"));
            JsonObject body = new JsonObject();
            body.add("tabs", course.has("tabs") ? course.get("tabs") : new JsonArray());
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // one folder of a course's content (the top one without folderId)
        stub.route("GET", "/v2/course/content/get", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject course = StoreRoutes.course(stub, r.query("courseId"));
            String folderId = r.query("folderId");
            JsonObject content = course.getAsJsonObject("content");
            JsonArray folders = new JsonArray();
            for (JsonElement e : content.getAsJsonArray("folders")) {
                JsonElement parent = e.getAsJsonObject().get("parentId");
                if (folderId == null ? parent == null || parent.isJsonNull() : parent != null && !parent.isJsonNull() && parent.getAsString().equals(folderId)) folders.add(e);
            }
            JsonArray items = new JsonArray();
            boolean bought = purchased(stub, user, course.get("id").getAsInt());
            for (JsonElement e : content.getAsJsonArray("contents")) {
                JsonElement folder = e.getAsJsonObject().get("folderId");
                if (folderId == null ? folder == null || folder.isJsonNull() : folder != null && !folder.isJsonNull() && folder.getAsString().equals(folderId)) {
                    // a video's url is served here; a course bought plays whole, without sampling
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    if (item.has("url")) item.addProperty("url", stub.baseUrl() + item.get("url").getAsString());
                    if (bought) item.addProperty("isSamplingEnabled", 0);
                    items.add(item);
                }
            }
            JsonObject body = new JsonObject();
            body.add("folders", folders);
            body.add("contents", items);
            body.addProperty("isPurchased", bought ? 1 : 0);
            body.addProperty("amount", payable(course.getAsJsonObject("overview")));
            return ApiStub.Reply.ok(Routes.data(body));
        });
        // a course's updates
        stub.route("GET", "/v2/course/content/updates/get/{courseId}", r -> {
            Routes.user(stub, r);
            JsonObject course = StoreRoutes.course(stub, r.param("courseId"));
            return ApiStub.Reply.ok(Routes.data(course.has("updates") ? course.get("updates") : new JsonArray()));
        });
        // publish (1) or unpublish (0) a course; a course just published offers its share modal
        stub.route("PUT", "/v2/course/status", r -> {
            Routes.user(stub, r);
            JsonObject metadata = overview(stub, r.json().get("courseId").getAsString()).getAsJsonObject("metadata");
            int status = r.json().get("status").getAsInt();
            metadata.addProperty("isPublished", status);
            JsonObject answer = Routes.message(status == 1 ? "Course published" : "Course unpublished");
            JsonObject data = new JsonObject();
            data.addProperty("isOpenModal", status);
            answer.add("data", data);
            return ApiStub.Reply.ok(answer);
        });
        // mark (1) or unmark (0) a course as featured
        stub.route("POST", "/v2/course/feature/status/update", r -> {
            Routes.user(stub, r);
            JsonObject metadata = overview(stub, r.json().get("courseId").getAsString()).getAsJsonObject("metadata");
            int status = r.json().get("status").getAsInt();
            metadata.addProperty("isFeatured", status);
            return ApiStub.Reply.ok(Routes.message(status == 1 ? "Course marked as featured" : "Course unmarked as featured"));
        });
        // a course deleted by its owner
        stub.route("DELETE", "/v2/course/delete/{courseId}", r -> {
            Routes.user(stub, r);
            JsonObject course = StoreRoutes.course(stub, r.param("courseId"));
            if (num(course.getAsJsonObject("overview").getAsJsonObject("metadata").get("canDeleteCourse")) != 1) {
                return ApiStub.Reply.error(406, "This course can't be deleted", null);
            }
            stub.data.getAsJsonArray("storeCourses").remove(course);
            return ApiStub.Reply.ok(Routes.message("Course deleted"));
        });
        // the resellers' permissions of a course, by key
        stub.route("PUT", "/v2/course/sharedPermissions/{courseId}", r -> {
            Routes.user(stub, r);
            JsonObject sent = r.json();
            for (JsonElement e : overview(stub, r.param("courseId")).getAsJsonObject("createdBy").getAsJsonArray("sharedPermissions")) {
                JsonObject permission = e.getAsJsonObject();
                String key = permission.get("key").getAsString();
                if (sent.has(key)) permission.add("status", sent.get(key));
            }
            return ApiStub.Reply.ok(Routes.message("Permissions updated"));
        });
        // the courses bundled with a course, by section
        stub.route("GET", "/v2/course/recommended/courses", r -> {
            Routes.user(stub, r);
            JsonObject course = StoreRoutes.course(stub, r.query("courseId"));
            JsonObject sections = new JsonObject();
            if (course.has("bundles")) {
                for (java.util.Map.Entry<String, JsonElement> section : course.getAsJsonObject("bundles").entrySet()) {
                    JsonArray courses = new JsonArray();
                    for (JsonElement id : section.getValue().getAsJsonArray()) {
                        JsonObject overview = overview(stub, id.getAsString());
                        JsonObject item = new JsonObject();
                        item.add("id", id);
                        item.add("name", overview.getAsJsonObject("details").get("name"));
                        item.add("description", overview.getAsJsonObject("details").get("description"));
                        item.addProperty("price", payable(overview));
                        courses.add(item);
                    }
                    sections.add(section.getKey(), courses);
                }
            }
            return ApiStub.Reply.ok(Routes.data(sections));
        });
    }

    /** The coupon the user claimed for the course, or null. */
    private static JsonObject claimed(ApiStub stub, JsonObject user, String courseId) {
        for (JsonElement e : stub.data.getAsJsonArray("storeRedeems")) {
            JsonObject redeem = e.getAsJsonObject();
            if (redeem.get("userId").getAsInt() == user.get("id").getAsInt() && redeem.get("courseId").getAsString().equals(courseId)
                    && "CLAIMED".equals(redeem.get("state").getAsString())) return redeem;
        }
        return null;
    }

    private static JsonObject priceLine(String label, String value) {
        JsonObject line = new JsonObject();
        line.addProperty("label", label);
        line.addProperty("value", value);
        return line;
    }

    /**
     * Registered before the coupon routes: a course's price (GraphQL coursePrice) for its courses,
     * with the coupon the user claimed for the primary course taken off.
     */
    static void prices(ApiStub stub) {
        stub.route("POST", "/cams/graph-api", r -> {
            JsonObject body = r.json();
            if (!body.has("query") || !body.get("query").getAsString().contains("coursePrice(")) return null;
            JsonObject variables = body.getAsJsonObject("variables");
            JsonObject user = Routes.find(stub, "users", "id", sessionUser(stub, variables.get("token").getAsString()));
            if (user == null) return ApiStub.Reply.error(401, "Invalid access token", null);
            java.util.Set<String> ids = new java.util.LinkedHashSet<>();
            if (variables.has("courseIds")) for (JsonElement id : variables.getAsJsonArray("courseIds")) ids.add(id.getAsString());
            if (variables.has("courseId")) ids.add(variables.get("courseId").getAsString());
            String primary = variables.get("primaryCourseId").getAsString();
            long total = 0;
            JsonArray lines = new JsonArray();
            for (String id : ids) {
                JsonObject overview = overview(stub, id);
                total += payable(overview);
                lines.add(priceLine(overview.getAsJsonObject("details").get("name").getAsString(), String.valueOf(payable(overview))));
            }
            JsonObject label = new JsonObject();
            JsonObject redeem = claimed(stub, user, primary);
            if (redeem != null) {
                long off = Math.min(total, redeem.get("amount").getAsLong());
                total -= off;
                lines.add(priceLine("Coupon " + redeem.get("code").getAsString(), "-" + off));
                label.add("text", redeem.get("code"));
                label.add("redeemId", redeem.get("id"));
            }
            JsonObject submit = new JsonObject();
            submit.addProperty("text", "Pay " + total);
            submit.addProperty("value", total);
            label.add("submitButton", submit);
            JsonObject coupon = new JsonObject();
            coupon.add("priceDetails", lines);
            JsonArray coupons = new JsonArray();
            coupons.add(coupon);
            JsonObject data = new JsonObject();
            data.add("label", label);
            data.add("coupons", coupons);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return ApiStub.Reply.ok(answer);
        });
    }

    private static String sessionUser(ApiStub stub, String token) {
        JsonObject session = Routes.find(stub, "sessions", "token", token);
        return session == null ? "-1" : session.get("userId").getAsString();
    }

    private static void orders(ApiStub stub) {
        // a paid order's receipt
        stub.route("GET", "/v2/course/receipt/{file}", r -> {
            String orderId = r.param("file").replaceAll("\\.pdf$", "");
            JsonObject order = Routes.find(stub, "storeOrders", "orderId", orderId);
            if (order == null || !"PAID".equals(order.get("status").getAsString())) return ApiStub.Reply.error(404, "No receipt", null);
            String receipt = "%PDF-1.4 Receipt " + orderId + " amount " + order.get("amount").getAsLong();
            return ApiStub.Reply.bytes(receipt.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // a cart of courses becomes an order (a given order is updated); a claimed coupon sent
        // with its redemption is taken off
        stub.route("POST", "/v2/course/cart/addNew", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject sent = r.json();
            JsonArray courses = sent.getAsJsonArray("courseList");
            if (courses == null || courses.size() == 0) return ApiStub.Reply.error(406, "The cart is empty", null);
            long amount = 0;
            for (JsonElement id : courses) {
                if (purchased(stub, user, id.getAsInt())) return ApiStub.Reply.error(406, "Course already bought", null);
                amount += payable(overview(stub, id.getAsString()));
            }
            if (num(sent.get("isCouponApplied")) == 1) {
                JsonObject redeem = claimed(stub, user, courses.get(0).getAsString());
                if (redeem == null || !redeem.get("id").getAsString().equals(sent.get("redemptionId").getAsString())) {
                    return ApiStub.Reply.error(406, "Coupon not applicable", null);
                }
                amount -= Math.min(amount, redeem.get("amount").getAsLong());
            }
            JsonObject order = null;
            if (sent.has("orderId") && !sent.get("orderId").isJsonNull()) order = Routes.find(stub, "storeOrders", "orderId", sent.get("orderId").getAsString());
            if (order == null) {
                order = new JsonObject();
                order.addProperty("orderId", "order_" + StoreRoutes.nextId(stub));
                order.add("userId", user.get("id"));
                stub.data.getAsJsonArray("storeOrders").add(order);
            }
            order.add("courseList", courses);
            order.addProperty("amount", amount);
            order.add("couponCode", sent.get("couponCode"));
            order.addProperty("status", "CREATED");
            JsonObject data = new JsonObject();
            data.add("orderId", order.get("orderId"));
            data.addProperty("amount", amount);
            JsonObject answer = Routes.data(data);
            return ApiStub.Reply.ok(answer);
        });
        // a paid order's courses become the buyer's
        stub.route("POST", "/v2/course/purchase", r -> {
            JsonObject user = Routes.user(stub, r);
            JsonObject sent = r.json();
            JsonObject order = sent.has("orderId") && !sent.get("orderId").isJsonNull()
                    ? Routes.find(stub, "storeOrders", "orderId", sent.get("orderId").getAsString()) : null;
            if (order == null || order.get("userId").getAsInt() != user.get("id").getAsInt()) return ApiStub.Reply.error(406, "Order not found", null);
            JsonElement payment = sent.get("paymentTransactionId");
            if (payment == null || payment.isJsonNull() || payment.getAsString().trim().isEmpty()) return ApiStub.Reply.error(406, "Payment not received", null);
            order.addProperty("status", "PAID");
            order.add("paymentId", payment);
            order.add("state", sent.get("state"));
            for (JsonElement id : order.getAsJsonArray("courseList")) {
                JsonObject purchase = new JsonObject();
                purchase.add("userId", user.get("id"));
                purchase.add("courseId", id);
                purchase.add("orderId", order.get("orderId"));
                purchase.addProperty("date", java.time.Instant.now().toString());
                stub.data.getAsJsonArray("storePurchases").add(purchase);
            }
            return ApiStub.Reply.ok(Routes.message("Course purchased"));
        });
    }
}
