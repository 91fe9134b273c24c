package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's endpoints of fees, EzCredit and the SMS and live-stream recharge. A recharge
 * adds its pack to the org's balance only when it comes with a payment id not used before.
 */
final class FeesRoutes {

    private FeesRoutes() {
    }

    static void register(ApiStub stub) {
        recharge(stub);
        credit(stub);
        fees(stub);
    }

    private static void fees(ApiStub stub) {
        stub.route("GET", "/tutors/batches/details", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(stub.data.get("feeBatches")));
        });
        // students of the batches batchIdColl names, one row a batch
        stub.route("GET", "/v2/users", r -> {
            if (r.query("newStudents") != null) return null;
            Routes.user(stub, r);
            List<String> batchIds = ids(r.query("batchIdColl"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("feeStudents")) {
                JsonObject student = e.getAsJsonObject();
                for (JsonElement batchId : student.getAsJsonArray("batchIds")) {
                    if (batchIds != null && !batchIds.contains(batchId.getAsString())) continue;
                    JsonObject row = new JsonObject();
                    row.add("id", student.get("id"));
                    row.add("name", student.get("name"));
                    row.add("batchId", batchId);
                    row.add("batchName", Routes.find(stub, "feeBatches", "batchId", batchId.getAsString()).get("name"));
                    rows.add(row);
                }
            }
            return ApiStub.Reply.ok(Routes.data(rows));
        });
        stub.route("GET", "/fees/transactions", r -> {
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(rows(stub, r.query("type"), ids(r.query("batchIds")))));
        });
        stub.route("GET", "/fees/summary", r -> {
            Routes.user(stub, r);
            JsonObject summary = new JsonObject();
            long total = 0;
            JsonArray rows = rows(stub, r.query("type"), ids(r.query("batchIds")));
            for (JsonElement row : rows) total += row.getAsJsonObject().get("amount").getAsLong();
            summary.addProperty("totalAmount", total);
            summary.addProperty("count", rows.size());
            return ApiStub.Reply.ok(Routes.data(summary));
        });
        // a student's fee in a batch they are in
        stub.route("POST", "/fees/record", r -> {
            Routes.user(stub, r);
            JsonObject body = r.json();
            JsonObject student = Routes.find(stub, "feeStudents", "id", body.get("studentId").getAsString());
            if (student == null || !student.getAsJsonArray("batchIds").contains(body.get("batchId"))) {
                return ApiStub.Reply.error(400, "The student is not in this batch", null);
            }
            if (body.get("amount").getAsLong() <= 0) return ApiStub.Reply.error(400, "The fee must be more than 0", null);
            JsonArray records = stub.data.getAsJsonArray("feeRecords");
            JsonObject record = new JsonObject();
            record.addProperty("id", records.size() + 1);
            for (String key : new String[]{"studentId", "batchId", "amount", "dueDate"}) record.add(key, body.get(key));
            records.add(record);
            JsonObject created = new JsonObject();
            created.add("recordId", record.get("id"));
            return ApiStub.Reply.ok(Routes.data(created));
        });
        // a payment against a record, up to what is still due
        stub.route("POST", "/fees/record/payment", r -> {
            Routes.user(stub, r);
            JsonObject body = r.json();
            JsonElement recordId = body.get("recordId");
            JsonObject record = recordId == null || recordId.isJsonNull() ? null : Routes.find(stub, "feeRecords", "id", recordId.getAsString());
            if (record == null) return ApiStub.Reply.error(404, "No such fee record", null);
            long amount = body.get("amount").getAsLong();
            if (amount <= 0 || amount > due(stub, record)) return ApiStub.Reply.error(400, "The amount must be more than 0 and at most what is due", null);
            JsonArray payments = stub.data.getAsJsonArray("feePayments");
            JsonObject payment = new JsonObject();
            payment.addProperty("id", payments.size() + 1);
            for (String key : new String[]{"recordId", "amount", "paymentMode", "date"}) payment.add(key, body.get(key));
            payments.add(payment);
            return ApiStub.Reply.ok(Routes.message("Payment recorded"));
        });
    }

    private static List<String> ids(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? null : Arrays.asList(commaSeparated.split(","));
    }

    /** What a record still lacks: its amount less its payments. */
    private static long due(ApiStub stub, JsonObject record) {
        long paid = 0;
        for (JsonElement e : stub.data.getAsJsonArray("feePayments")) {
            JsonObject payment = e.getAsJsonObject();
            if (payment.get("recordId").getAsString().equals(record.get("id").getAsString())) paid += payment.get("amount").getAsLong();
        }
        return record.get("amount").getAsLong() - paid;
    }

    /**
     * A tab's fees, newest first: "paid" lists the payments; "unpaid" what is still due on records
     * past their due date, "upcoming" on the others. batchIds (null: all) narrows them.
     */
    private static JsonArray rows(ApiStub stub, String type, List<String> batchIds) {
        JsonArray rows = new JsonArray();
        String today = LocalDate.now().toString();
        if ("paid".equals(type)) {
            for (JsonElement e : stub.data.getAsJsonArray("feePayments")) {
                JsonObject payment = e.getAsJsonObject();
                JsonObject record = Routes.find(stub, "feeRecords", "id", payment.get("recordId").getAsString());
                JsonObject row = row(stub, record, payment.get("amount").getAsLong(), payment.get("date").getAsString());
                row.add("id", payment.get("id"));
                row.add("paymentMode", payment.get("paymentMode"));
                if (batchIds == null || batchIds.contains(record.get("batchId").getAsString())) rows.add(row);
            }
        } else {
            for (JsonElement e : stub.data.getAsJsonArray("feeRecords")) {
                JsonObject record = e.getAsJsonObject();
                long due = due(stub, record);
                boolean past = record.get("dueDate").getAsString().compareTo(today) < 0;
                if (due <= 0 || past != "unpaid".equals(type)) continue;
                if (batchIds != null && !batchIds.contains(record.get("batchId").getAsString())) continue;
                JsonObject row = row(stub, record, due, record.get("dueDate").getAsString());
                row.add("id", record.get("id"));
                rows.add(row);
            }
        }
        List<JsonElement> sorted = new java.util.ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort((a, b) -> b.getAsJsonObject().get("date").getAsString().compareTo(a.getAsJsonObject().get("date").getAsString()));
        JsonArray result = new JsonArray();
        sorted.forEach(result::add);
        return result;
    }

    private static JsonObject row(ApiStub stub, JsonObject record, long amount, String date) {
        JsonObject row = new JsonObject();
        JsonObject student = Routes.find(stub, "feeStudents", "id", record.get("studentId").getAsString());
        JsonObject batch = Routes.find(stub, "feeBatches", "batchId", record.get("batchId").getAsString());
        row.add("studentId", record.get("studentId"));
        row.add("studentName", student.get("name"));
        row.add("batchId", record.get("batchId"));
        row.add("batchName", batch.get("name"));
        row.addProperty("amount", amount);
        row.addProperty("date", date);
        return row;
    }

    private static void credit(ApiStub stub) {
        // the org's credit account; what is left follows the limit and what is used
        stub.route("GET", "/credits/info", r -> {
            JsonObject credit = stub.data.getAsJsonObject("credit").getAsJsonObject(orgId(stub, r)).deepCopy();
            credit.addProperty("availableCredit", credit.get("creditLimit").getAsLong() - credit.get("usedCredit").getAsLong());
            return ApiStub.Reply.ok(Routes.data(credit));
        });
        stub.route("GET", "/v2/fees/ezCred/emi/schemes", r -> {
            Routes.user(stub, r);
            JsonObject schemes = new JsonObject();
            schemes.add("schemes", stub.data.get("ezCreditSchemes"));
            return ApiStub.Reply.ok(Routes.data(schemes));
        });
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
