package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.UUID;

/**
 * The storage bucket's signed uploads: the app asks for signed URLs, then PUTs each file to its
 * URL. The stand-in keeps the bytes under the file's key ("uploads": key to base64) and serves
 * them back at the URL without its signature.
 */
final class UploadsRoutes {

    private UploadsRoutes() {
    }

    static void register(ApiStub stub) {
        stub.data.add("signedUploads", new JsonObject());
        stub.data.add("uploads", new JsonObject());
        stub.route("POST", "/v2/users/getS3SignedUrl", r -> {
            Routes.user(stub, r);
            JsonObject payload = r.json();
            int count = payload.has("count") ? payload.get("count").getAsInt() : 1;
            JsonArray urls = new JsonArray();
            for (int i = 0; i < count; i++) {
                String key = UUID.randomUUID().toString();
                String signature = UUID.randomUUID().toString();
                JsonObject signed = new JsonObject();
                signed.addProperty("signature", signature);
                signed.add("fileType", payload.get("fileType"));
                stub.data.getAsJsonObject("signedUploads").add(key, signed);
                JsonObject url = new JsonObject();
                url.addProperty("uploadSignedUrl", stub.baseUrl() + "uploads/" + key + "?signature=" + signature);
                url.addProperty("key", key);
                urls.add(url);
            }
            return ApiStub.Reply.ok(Routes.data(urls));
        });
        stub.route("PUT", "/uploads/{key}", r -> {
            JsonObject signed = stub.data.getAsJsonObject("signedUploads").getAsJsonObject(r.param("key"));
            // The signature here is only compared with the stored one. It never expires and can be
            // used again for more PUTs to the same key, unlike an S3 presigned URL, which stops
            // working once its expiry time has passed.
            if (signed == null || !signed.get("signature").getAsString().equals(r.query("signature"))) {
                return ApiStub.Reply.error(403, "Signature does not match", null);
            }
            stub.data.getAsJsonObject("uploads").addProperty(r.param("key"), Base64.getEncoder().encodeToString(r.raw));
            return ApiStub.Reply.ok(new JsonObject());
        });
        stub.route("GET", "/uploads/{key}", r -> {
            if (!stub.data.getAsJsonObject("uploads").has(r.param("key"))) return ApiStub.Reply.error(404, "No such file", null);
            return ApiStub.Reply.bytes(Base64.getDecoder().decode(stub.data.getAsJsonObject("uploads").get(r.param("key")).getAsString()));
        });
    }
}
