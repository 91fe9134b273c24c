package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The store's course list and its sort-and-filter groups, as the coupon's course step asks for
 * them: the courses a coupon can apply to (seed-coupons.json's couponCourses) with a price at or
 * above the priceRange's lower end and not above its upper end, searched by name and paged; the
 * filter groups of seed-couponcourses.json. The course step always sends a price range (from the
 * coupon's minimum cart value); a course list asked for without one is left to the store's routes,
 * which CouponRoutes registers these before.
 */
final class CouponCoursesRoutes {

    private CouponCoursesRoutes() {
    }

    static void register(ApiStub stub) {
        stub.route("GET", "/v2/courses", r -> {
            if (r.query("priceRange") == null) return null;
            Routes.user(stub, r);
            double[] range = range(r.query("priceRange"));
            String search = r.query("search") == null ? "" : r.query("search").toLowerCase(Locale.ROOT);
            JsonArray matching = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("couponCourses")) {
                JsonObject course = e.getAsJsonObject();
                double price = course.get("price").getAsDouble();
                if (price >= range[0] && price <= range[1] && course.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    matching.add(course);
                }
            }
            int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
            int limit = r.query("limit") == null ? matching.size() : Integer.parseInt(r.query("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
            JsonObject data = new JsonObject();
            data.add("courses", page);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        // a screen's filter groups (no typeId); other screens' are left to their routes
        stub.route("GET", "/v2/course/filters", r -> {
            if (r.query("typeId") != null || !"storeSortAndFilter".equals(r.query("screenName"))) return null;
            Routes.user(stub, r);
            JsonObject data = new JsonObject();
            data.add("list", stub.data.getAsJsonArray("storeSortAndFilter"));
            return ApiStub.Reply.ok(Routes.data(data));
        });
    }

    /** "[min,max]" as its two ends; anything else is every price. */
    private static double[] range(String value) {
        if (value == null || !value.matches("\\[[0-9.]+,[0-9.]+]")) return new double[]{0, Double.MAX_VALUE};
        String[] ends = value.substring(1, value.length() - 1).split(",");
        return new double[]{Double.parseDouble(ends[0]), Double.parseDouble(ends[1])};
    }
}
