package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints of fees, EzCredit and the SMS and live-stream recharge. A recharge
 * adds its pack to the org's balance only when it comes with a payment id not used before.
 */
final class FeesRoutes {

    private FeesRoutes() {
    }

    static void register(ApiStub stub) {
        recharge(stub);
    }

    private static String orgId(ApiStub stub, ApiStub.Request r) {
        return Routes.user(stub, r).get("orgId").getAsString();
    }

    private static void recharge(ApiStub stub) {
        stub.route("GET", "/v2/org/details/smsRecharge", r -> {
            JsonObject sms = stub.data.getAsJsonObject("smsRecharge").getAsJsonObject(orgId(stub, r));
            return ApiStub.Reply.ok(Routes.data(sms));
        });
        stub.route("GET", "/v2/org/details/liveRecharge", r -> {
            JsonObject live = stub.data.getAsJsonObject("liveRecharge").getAsJsonObject(orgId(stub, r)).deepCopy();
            long minutes = live.get("minutesLeft").getAsLong();
            live.addProperty("durationLeft", String.format("%d hrs %d mins", minutes / 60, minutes % 60));
            return ApiStub.Reply.ok(Routes.data(live));
        });
        stub.route("POST", "/v2/org/smsRecharge", r -> {
            JsonObject sms = stub.data.getAsJsonObject("smsRecharge").getAsJsonObject(orgId(stub, r));
            long units = order(stub, r, "sms");
            sms.addProperty("smsLeft", sms.get("smsLeft").getAsLong() + units);
            return ApiStub.Reply.ok(Routes.message(units + " SMS added"));
        });
        stub.route("POST", "/v2/org/liveVideoRecharge", r -> {
            JsonObject live = stub.data.getAsJsonObject("liveRecharge").getAsJsonObject(orgId(stub, r));
            long hours = order(stub, r, "live");
            live.addProperty("minutesLeft", live.get("minutesLeft").getAsLong() + hours * 60);
            // hours used beyond the balance are paid back first
            live.addProperty("negativeCredits", Math.max(0, live.get("negativeCredits").getAsLong() - hours));
            return ApiStub.Reply.ok(Routes.message(hours + " hours added"));
        });
    }

    /** Keeps the recharge order; fails unless it carries a payment id not used before and units. */
    private static long order(ApiStub stub, ApiStub.Request r, String type) {
        JsonObject body = r.json();
        JsonElement paymentId = body.get("paymentId");
        if (paymentId == null || paymentId.isJsonNull() || paymentId.getAsString().isEmpty()
                || Routes.find(stub, "rechargeOrders", "paymentId", paymentId.getAsString()) != null) {
            throw new Routes.Failure(ApiStub.Reply.error(402, "Payment not verified", null));
        }
        long units = body.has("units") ? body.get("units").getAsLong() : 0;
        if (units <= 0) throw new Routes.Failure(ApiStub.Reply.error(400, "Nothing to recharge", null));
        body.addProperty("type", type);
        body.addProperty("orgId", orgId(stub, r));
        stub.data.getAsJsonArray("rechargeOrders").add(body);
        return units;
    }
}
