/*
 * Answers course-video requests from stub.data. getJWUrl points at this stub's own
 * /videos/{key}/master.m3u8, and file() serves generated HLS playlists whose segment count is the
 * duration rounded up to 4-second segments: 10,000 ms gives 3 segments, 360-0.aac to 360-2.aac.
 * Every in-range segment gets the same generated AAC bytes, whatever the video. The PATCH routes
 * and updateSubscriberActivity write into the video object that video() finds, so later GETs
 * return the changed fields. A view adds its duration to watchedDuration and answers the time left
 * under videoMaxDuration, or -1 when that max is not positive. Any other activity type adds one to
 * viewCount.
 */
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Course videos: a video's files (an HLS master playlist, its variants and their segments), its
 * limits, the views, watch time, bookmark and favourite the app sends, and the subscriber's
 * activity.
 */
final class VideoRoutes {

    /** Seconds a segment lasts. */
    private static final int SEGMENT_S = 4;

    private VideoRoutes() {
    }

    static void register(ApiStub stub) {
        // a JW Player video's url, by its key
        stub.route("GET", "/v2/course/content/getJWUrl", r -> {
            Routes.user(stub, r);
            JsonObject content = Routes.find(stub, "videoContents", "vidKey", String.valueOf(r.query("vidKey")));
            if (content == null) return ApiStub.Reply.error(404, "No such video", null);
            JsonObject details = new JsonObject();
            details.addProperty("url", stub.baseUrl() + "videos/" + r.query("vidKey") + "/master.m3u8");
            return ApiStub.Reply.ok(Routes.data(details));
        });
        stub.route("GET", "/videos/{key}/{file}", r -> file(stub, r.param("key"), r.param("file")));
        stub.route("GET", "/v2/course/content/{contentId}", r -> {
            // other one-segment paths under /v2/course/content/ (a folder's page) go on to their routes
            if (!r.param("contentId").matches("\\d+")) return null;
            Routes.user(stub, r);
            return ApiStub.Reply.ok(Routes.data(content(stub, r)));
        });
        stub.route("PATCH", "/v2/course/content/{contentId}/views", r -> change(stub, r, "videoCountAvailable"));
        stub.route("PATCH", "/v2/course/content/{contentId}/watchTime", r -> change(stub, r, "videoDurationAvailable", "lastSeek"));
        stub.route("PATCH", "/v2/course/content/{contentId}/bookmark", r -> change(stub, r, "lastSeek"));
        stub.route("PATCH", "/v2/course/content/{contentId}/favourite", r -> change(stub, r, "isFavourite"));
        // a view (with the time watched) or a count; answers the watch time the subscriber has left
        stub.route("POST", "/v2/course/content/updateSubscriberActivity", r -> {
            JsonObject activity = r.json();
            activity.add("userId", Routes.user(stub, r).get("id"));
            stub.data.getAsJsonArray("subscriberActivities").add(activity);
            JsonObject content = video(stub, activity.get("contentId").getAsString());
            if (content == null) return ApiStub.Reply.error(404, "No such video", null);
            String type = activity.get("activityType").getAsString();
            long left = -1;
            if (type.equals("view")) {
                long watched = (content.has("watchedDuration") ? content.get("watchedDuration").getAsLong() : 0)
                        + activity.get("duration").getAsLong();
                content.addProperty("watchedDuration", watched);
                content.add("lastSeek", activity.get("lastSeek"));
                long max = content.get("videoMaxDuration").getAsLong();
                if (max > 0) left = Math.max(0, max - watched);
            } else {
                content.addProperty("viewCount", (content.has("viewCount") ? content.get("viewCount").getAsInt() : 0) + 1);
            }
            JsonObject updated = new JsonObject();
            updated.addProperty("activityType", type);
            updated.addProperty("durationAvailable", left);
            JsonObject response = new JsonObject();
            response.add("updatedResponseData", updated);
            return ApiStub.Reply.ok(Routes.data(response));
        });
    }

    /** A video by its content id: one of the video list's, else an item of a store course's content. */
    private static JsonObject video(ApiStub stub, String contentId) {
        JsonObject video = Routes.find(stub, "videoContents", "id", contentId);
        if (video != null) return video;
        for (JsonElement course : stub.data.getAsJsonArray("storeCourses")) {
            JsonObject content = course.getAsJsonObject().getAsJsonObject("content");
            if (content == null) continue;
            for (JsonElement e : content.getAsJsonArray("contents")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(contentId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject content(ApiStub stub, ApiStub.Request r) {
        JsonObject content = video(stub, r.param("contentId"));
        if (content == null) throw new Routes.Failure(ApiStub.Reply.error(404, "No such video", null));
        return content;
    }

    /** Keeps the given fields of what the app sent on the video. */
    private static ApiStub.Reply change(ApiStub stub, ApiStub.Request r, String... fields) {
        Routes.user(stub, r);
        JsonObject content = content(stub, r);
        JsonObject sent = r.json();
        for (String field : fields) {
            JsonElement value = sent.get(field);
            if (value == null) return ApiStub.Reply.error(400, field + " is missing", null);
            content.add(field, value);
        }
        return ApiStub.Reply.ok(Routes.message("Video updated"));
    }

    /** master.m3u8 names two variants; a variant lists the video's segments; a segment is its bytes. */
    private static ApiStub.Reply file(ApiStub stub, String key, String file) {
        JsonObject content = Routes.find(stub, "videoContents", "vidKey", key);
        if (content == null) return ApiStub.Reply.error(404, "No such video", null);
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        int segments = (int) Math.ceil(content.get("durationInMiliSecond").getAsLong() / 1000.0 / SEGMENT_S);
        if (file.equals("master.m3u8")) {
            text.append("#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360\n360.m3u8\n");
            text.append("#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=1280x720\n720.m3u8\n");
        } else if (file.equals("360.m3u8") || file.equals("720.m3u8")) {
            text.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_S).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < segments; i++) {
                text.append("#EXTINF:").append(SEGMENT_S).append(".0,\n").append(file, 0, 3).append("-").append(i).append(".aac\n");
            }
            text.append("#EXT-X-ENDLIST\n");
        } else if (file.matches("(360|720)-\\d+\\.aac") && Integer.parseInt(file.substring(4, file.length() - 4)) < segments) {
            return ApiStub.Reply.bytes(segment());
        } else {
            return ApiStub.Reply.error(404, "No such file", null);
        }
        return ApiStub.Reply.bytes(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A segment of AAC audio in ADTS frames (44.1 kHz stereo, 1024 samples a frame) of silence-sized payloads. */
    private static byte[] segment() {
        int frames = (int) Math.ceil(SEGMENT_S * 44100 / 1024.0);
        int length = 7 + 16;
        byte[] bytes = new byte[frames * length];
        for (int f = 0; f < frames; f++) {
            int o = f * length;
            bytes[o] = (byte) 0xFF;
            bytes[o + 1] = (byte) 0xF1;
            bytes[o + 2] = (byte) ((1 << 6) | (4 << 2));
            bytes[o + 3] = (byte) ((2 << 6) | ((length >> 11) & 0x3));
            bytes[o + 4] = (byte) ((length >> 3) & 0xFF);
            bytes[o + 5] = (byte) (((length & 7) << 5) | 0x1F);
            bytes[o + 6] = (byte) 0xFC;
        }
        return bytes;
    }
}
