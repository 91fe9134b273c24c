/*
 * Registers the chat routes on the given ApiStub. Their handlers read and change the JSON lists in
 * stub.data in place: chatConversations with their embedded participants, chatMessages, chatUsers,
 * chatReports and chatCategoryChoices. A later request therefore sees what an earlier one wrote.
 * The caller's id comes from Routes.user. The helpers own and administered gate access to a
 * conversation by throwing a Routes.Failure that carries a 404 or 403 error reply. A
 * conversation's name, last message and permissions are not stored; view computes them on each
 * read, and admin rights set the add, delete and turn-off-reply flags. The conversation,
 * participant, user and filter lists are narrowed by a case-insensitive search and then cut to a
 * page by offset and limit. A new conversation or message id is one more than the largest present.
 */
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat server's endpoints (the app's chat client): conversations with their participants, reply
 * permissions and messages, the users a chat can be started with and their filters, the reports
 * the app sends, and the chat categories a user picks.
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(ApiStub stub) {
        conversations(stub);
        participants(stub);
        recipients(stub);
        reports(stub);
        categories(stub);
    }

    private static Routes.Failure fail(int status, String message) {
        return new Routes.Failure(ApiStub.Reply.error(status, message, null));
    }

    private static int me(ApiStub stub, ApiStub.Request r) {
        return Routes.user(stub, r).get("id").getAsInt();
    }

    private static JsonObject chatUser(ApiStub stub, int userId) {
        JsonObject user = Routes.find(stub, "chatUsers", "userId", String.valueOf(userId));
        if (user == null) throw fail(404, "User not found");
        return user;
    }

    private static JsonObject member(JsonObject conversation, int userId) {
        for (JsonElement e : conversation.getAsJsonArray("participants")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The conversation the id names, when the user takes part in it. */
    private static JsonObject own(ApiStub stub, ApiStub.Request r, JsonElement id) {
        JsonObject conversation = id == null ? null : Routes.find(stub, "chatConversations", "conversationId", id.getAsString());
        if (conversation == null) throw fail(404, "Conversation not found");
        if (member(conversation, me(stub, r)) == null) throw fail(403, "You are not in this conversation");
        return conversation;
    }

    /** The conversation the id names, when the user is one of its admins. */
    private static JsonObject administered(ApiStub stub, ApiStub.Request r, JsonElement id) {
        JsonObject conversation = own(stub, r, id);
        if (member(conversation, me(stub, r)).get("isAdmin").getAsInt() != 1) throw fail(403, "Only an admin can change this conversation");
        return conversation;
    }

    /** A conversation as the user sees it: its name (the other user's, one-to-one), last message and own permissions. */
    private static JsonObject view(ApiStub stub, JsonObject conversation, int me) {
        JsonObject out = new JsonObject();
        out.add("conversationId", conversation.get("conversationId"));
        out.add("conversationType", conversation.get("conversationType"));
        String name = conversation.has("conversationName") ? conversation.get("conversationName").getAsString() : null;
        for (JsonElement e : conversation.getAsJsonArray("participants")) {
            int userId = e.getAsJsonObject().get("userId").getAsInt();
            if (name == null && userId != me) name = chatUser(stub, userId).get("name").getAsString();
        }
        out.addProperty("conversationName", name);
        for (JsonElement e : stub.data.getAsJsonArray("chatMessages")) {
            if (e.getAsJsonObject().get("conversationId").equals(conversation.get("conversationId"))) out.add("lastMessage", e.getAsJsonObject().get("message"));
        }
        JsonObject self = member(conversation, me);
        int admin = self.get("isAdmin").getAsInt();
        JsonObject permissions = new JsonObject();
        permissions.addProperty("isAdmin", admin);
        permissions.add("canReply", self.get("canReply"));
        permissions.addProperty("canAddMembers", admin);
        permissions.addProperty("canDeleteMembers", admin);
        permissions.addProperty("canTurnOffReply", admin);
        out.add("permissions", permissions);
        return out;
    }

    private static JsonObject participant(ApiStub stub, JsonObject member) {
        JsonObject user = chatUser(stub, member.get("userId").getAsInt()).deepCopy();
        user.remove("batchIds");
        user.remove("courseIds");
        JsonObject permissions = new JsonObject();
        permissions.add("isAdmin", member.get("isAdmin"));
        permissions.add("canReply", member.get("canReply"));
        user.add("permissions", permissions);
        return user;
    }

    /** The items of the page that limit and offset ask for (all of them when there is no limit). */
    private static JsonArray page(List<JsonObject> items, ApiStub.Request r) {
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int limit = r.query("limit") == null ? items.size() : Integer.parseInt(r.query("limit"));
        JsonArray out = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) out.add(items.get(i));
        return out;
    }

    private static boolean matches(JsonObject item, String key, String search) {
        return search == null || search.isEmpty()
                || (item.has(key) && item.get(key).getAsString().toLowerCase().contains(search.toLowerCase()));
    }

    /** "[3,7]" (or a JSON array) as ids; null or "" as none. */
    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        if (list == null) return out;
        for (String part : list.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) out.add(Integer.parseInt(part.trim()));
        }
        return out;
    }

    private static List<Integer> ids(JsonElement array) {
        return array == null || array.isJsonNull() ? new ArrayList<>() : ids(array.toString());
    }

    private static int nextId(ApiStub stub, String list, String key) {
        int max = 0;
        for (JsonElement e : stub.data.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    private static JsonObject newMember(int userId, int admin) {
        JsonObject member = new JsonObject();
        member.addProperty("userId", userId);
        member.addProperty("isAdmin", admin);
        member.addProperty("canReply", 1);
        return member;
    }

    private static JsonObject addMessage(ApiStub stub, JsonElement conversationId, int senderId, JsonElement type, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", nextId(stub, "chatMessages", "messageId"));
        message.add("conversationId", conversationId);
        message.addProperty("senderId", senderId);
        message.add("messageType", type);
        message.addProperty("message", text);
        stub.data.getAsJsonArray("chatMessages").add(message);
        return message;
    }

    private static JsonObject detail(ApiStub stub, JsonObject conversation, int me) {
        JsonObject body = Routes.message("Conversation found");
        if (conversation != null) body.add("conversationDetail", view(stub, conversation, me));
        return body;
    }

    /** The chat users (not the caller) in the given batches, courses and user types; an empty list is no filter. */
    private static List<JsonObject> pickable(ApiStub stub, int me, List<Integer> batches, List<Integer> courses, List<Integer> types, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : stub.data.getAsJsonArray("chatUsers")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("userId").getAsInt() == me || !matches(user, "name", search)) continue;
            if (!batches.isEmpty() && ids(user.get("batchIds")).stream().noneMatch(batches::contains)) continue;
            if (!courses.isEmpty() && ids(user.get("courseIds")).stream().noneMatch(courses::contains)) continue;
            if (!types.isEmpty() && !types.contains(user.get("userType").getAsInt())) continue;
            out.add(user);
        }
        return out;
    }

    private static void conversations(ApiStub stub) {
        // the user's conversations; filterId keeps one conversation type
        stub.route("GET", "/v2/chats/conversationList/get", r -> {
            int me = me(stub, r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : stub.data.getAsJsonArray("chatConversations")) {
                JsonObject conversation = e.getAsJsonObject();
                if (member(conversation, me) == null) continue;
                if (r.query("filterId") != null && !conversation.get("conversationType").getAsString().equals(r.query("filterId"))) continue;
                JsonObject view = view(stub, conversation, me);
                if (matches(view, "conversationName", r.query("search"))) found.add(view);
            }
            JsonObject body = Routes.message("Conversations");
            body.add("conversations", page(found, r));
            return ApiStub.Reply.ok(body);
        });
        // one conversation with its messages (those before lastMessageId, when given)
        stub.route("GET", "/v2/chats/conversations/get", r -> {
            int me = me(stub, r);
            JsonObject conversation = own(stub, r, new com.google.gson.JsonPrimitive(r.query("conversationId")));
            JsonArray messages = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("chatMessages")) {
                JsonObject message = e.getAsJsonObject();
                if (!message.get("conversationId").equals(conversation.get("conversationId"))) continue;
                if (r.query("lastMessageId") != null && message.get("messageId").getAsInt() >= Integer.parseInt(r.query("lastMessageId"))) continue;
                JsonObject shown = message.deepCopy();
                shown.add("senderName", chatUser(stub, message.get("senderId").getAsInt()).get("name"));
                messages.add(shown);
            }
            JsonObject body = Routes.message("Conversation");
            body.add("conversation", view(stub, conversation, me));
            body.add("messages", messages);
            return ApiStub.Reply.ok(body);
        });
        stub.route("POST", "/v2/chats/message/add", r -> {
            JsonObject sent = r.json();
            int me = me(stub, r);
            JsonObject conversation = own(stub, r, sent.get("conversationId"));
            if (member(conversation, me).get("canReply").getAsInt() != 1) throw fail(403, "Replies are turned off for you");
            String text = sent.has("message") ? sent.get("message").getAsString().trim() : "";
            if (text.isEmpty()) throw fail(400, "Message is empty");
            addMessage(stub, conversation.get("conversationId"), me, sent.get("type"), text);
            return ApiStub.Reply.ok(Routes.message("Message sent"));
        });
        // the one-to-one conversation of the user with another, if there is one
        stub.route("GET", "/v2/chats/conversations/check", r -> {
            int me = me(stub, r);
            int other = Integer.parseInt(r.query("participantUserId"));
            for (JsonElement e : stub.data.getAsJsonArray("chatConversations")) {
                JsonObject conversation = e.getAsJsonObject();
                if (conversation.get("conversationType").getAsInt() == 1 && member(conversation, me) != null && member(conversation, other) != null) {
                    return ApiStub.Reply.ok(detail(stub, conversation, me));
                }
            }
            return ApiStub.Reply.ok(detail(stub, null, me));
        });
        // a new one-to-one (1), group (2) or broadcast (3) conversation; its creator is its admin
        stub.route("POST", "/v2/chats/conversations/add", r -> {
            JsonObject sent = r.json();
            int me = me(stub, r);
            int type = sent.get("conversationType").getAsInt();
            List<Integer> users = new ArrayList<>();
            if (type == 3 && sent.has("isAllSelected") && sent.get("isAllSelected").getAsInt() == 1) {
                List<Integer> unselected = ids(sent.get("unSelectedIds"));
                for (JsonObject user : pickable(stub, me, ids(sent.get("batchIds")), ids(sent.get("courseIds")), ids(sent.get("userTypes")), null)) {
                    if (!unselected.contains(user.get("userId").getAsInt())) users.add(user.get("userId").getAsInt());
                }
            } else {
                for (int userId : ids(sent.get("participantList"))) users.add(chatUser(stub, userId).get("userId").getAsInt());
            }
            if (users.isEmpty()) throw fail(400, "Add at least one participant");
            String name = sent.has("conversationName") ? sent.get("conversationName").getAsString().trim() : "";
            if (type == 2 && name.isEmpty()) throw fail(400, "Group name required");
            JsonObject conversation = new JsonObject();
            conversation.addProperty("conversationId", nextId(stub, "chatConversations", "conversationId"));
            if (!name.isEmpty()) conversation.addProperty("conversationName", name);
            else if (type == 3) conversation.addProperty("conversationName", "Broadcast to " + users.size());
            conversation.addProperty("conversationType", type);
            if (sent.has("conversationSource")) conversation.add("conversationSource", sent.get("conversationSource"));
            if (sent.has("conversationSourceId")) conversation.add("conversationSourceId", sent.get("conversationSourceId"));
            JsonArray members = new JsonArray();
            members.add(newMember(me, 1));
            for (int userId : users) if (userId != me) members.add(newMember(userId, 0));
            conversation.add("participants", members);
            stub.data.getAsJsonArray("chatConversations").add(conversation);
            JsonObject first = sent.getAsJsonObject("messageDetails");
            if (first != null && first.has("message")) addMessage(stub, conversation.get("conversationId"), me, first.get("type"), first.get("message").getAsString());
            return ApiStub.Reply.ok(detail(stub, conversation, me));
        });
        stub.route("POST", "/v2/chats/conversations/update", r -> {
            JsonObject sent = r.json();
            JsonObject conversation = administered(stub, r, sent.get("conversationId"));
            String name = sent.has("conversationName") ? sent.get("conversationName").getAsString().trim() : "";
            if (name.isEmpty()) throw fail(400, "Group name required");
            conversation.addProperty("conversationName", name);
            return ApiStub.Reply.ok(Routes.message("Conversation updated"));
        });
    }

    private static void participants(ApiStub stub) {
        stub.route("GET", "/v2/chats/participants/get", r -> {
            JsonObject conversation = own(stub, r, new com.google.gson.JsonPrimitive(r.query("conversationId")));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : conversation.getAsJsonArray("participants")) {
                JsonObject user = participant(stub, e.getAsJsonObject());
                if (matches(user, "name", r.query("search"))) found.add(user);
            }
            JsonObject response = new JsonObject();
            response.add("participantList", page(found, r));
            response.addProperty("totalCount", found.size());
            JsonObject body = Routes.message("Participants");
            body.add("participantsResponse", response);
            return ApiStub.Reply.ok(body);
        });
        // action 0 removes the listed users, 1 adds them
        stub.route("POST", "/v2/chats/participants/update", r -> {
            JsonObject sent = r.json();
            JsonObject conversation = administered(stub, r, sent.get("conversationId"));
            JsonArray members = conversation.getAsJsonArray("participants");
            int action = sent.get("action").getAsInt();
            for (int userId : ids(sent.get("participantIdList"))) {
                JsonObject member = member(conversation, userId);
                if (action == 0 && member != null) members.remove(member);
                else if (action == 1 && member == null) members.add(newMember(chatUser(stub, userId).get("userId").getAsInt(), 0));
            }
            return ApiStub.Reply.ok(Routes.message("Participants updated"));
        });
        stub.route("POST", "/v2/chats/permissions/update", r -> {
            JsonObject sent = r.json();
            JsonObject conversation = administered(stub, r, sent.get("conversationId"));
            JsonObject member = member(conversation, sent.get("participantId").getAsInt());
            if (member == null) throw fail(404, "Not a participant");
            member.add("canReply", sent.get("canReply"));
            return ApiStub.Reply.ok(Routes.message("Permissions updated"));
        });
    }

    private static void recipients(ApiStub stub) {
        // users a chat can be started with; those already in idleConversationId are left out
        stub.route("GET", "/v2/chats/users/get", r -> {
            int me = me(stub, r);
            JsonObject idle = r.query("idleConversationId") == null ? null
                    : Routes.find(stub, "chatConversations", "conversationId", r.query("idleConversationId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject user : pickable(stub, me, ids(r.query("batchId")), ids(r.query("courseId")), ids(r.query("userType")), r.query("search"))) {
                if (idle != null && member(idle, user.get("userId").getAsInt()) != null) continue;
                JsonObject shown = user.deepCopy();
                shown.remove("batchIds");
                shown.remove("courseIds");
                found.add(shown);
            }
            JsonObject data = new JsonObject();
            data.add("users", page(found, r));
            data.addProperty("totalCount", found.size());
            data.addProperty("recipientAllowed", 1);
            return ApiStub.Reply.ok(Routes.data(data));
        });
        // the options of a recipient filter: batches (type 1) or courses (type 2)
        stub.route("GET", "/v2/chats/filter/get", r -> {
            String type = r.query("type");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : stub.data.getAsJsonArray("2".equals(type) ? "chatCourses" : "chatBatches")) {
                if (matches(e.getAsJsonObject(), "name", r.query("search"))) found.add(e.getAsJsonObject());
            }
            JsonObject batches = new JsonObject();
            batches.add("batchesList", "2".equals(type) ? new JsonArray() : page(found, r));
            JsonObject courses = new JsonObject();
            courses.add("coursesList", "2".equals(type) ? page(found, r) : new JsonArray());
            JsonObject data = new JsonObject();
            data.add("batchData", batches);
            data.add("courseData", courses);
            return ApiStub.Reply.ok(Routes.data(data));
        });
    }

    private static void reports(ApiStub stub) {
        stub.route("GET", "/v2/chats/report/meta/get", r -> {
            me(stub, r);
            return ApiStub.Reply.ok(Routes.data(stub.data.get("chatReportMeta")));
        });
        stub.route("POST", "/v2/chats/report/conversation/new", r -> {
            JsonObject report = r.json();
            int me = me(stub, r);
            own(stub, r, report.get("conversationId"));
            List<Integer> reasons = ids(report.get("reportIds"));
            if (reasons.isEmpty()) throw fail(400, "Pick a reason");
            for (int reason : reasons) {
                boolean known = false;
                for (JsonElement e : stub.data.getAsJsonObject("chatReportMeta").getAsJsonArray("options")) {
                    known |= e.getAsJsonObject().get("id").getAsInt() == reason;
                }
                if (!known) throw fail(400, "Unknown reason " + reason);
            }
            report.addProperty("reportedBy", me);
            stub.data.getAsJsonArray("chatReports").add(report);
            return ApiStub.Reply.ok(Routes.message("Thanks, the chat is reported"));
        });
    }

    private static void categories(ApiStub stub) {
        // the categories under the parents pcIds ("[]": the top level)
        stub.route("GET", "/v2/orgCat/get", r -> {
            me(stub, r);
            List<Integer> parents = ids(r.query("pcIds"));
            JsonArray categories = new JsonArray();
            for (JsonElement e : stub.data.getAsJsonArray("chatCategories")) {
                int parent = e.getAsJsonObject().get("parentId").getAsInt();
                if (parents.isEmpty() ? parent == 0 : parents.contains(parent)) categories.add(e);
            }
            JsonObject response = new JsonObject();
            response.addProperty("heading", parents.isEmpty() ? "What are you preparing for?" : "Pick your subjects");
            response.addProperty("subHeading", "We will add you to the groups that match");
            response.add("categories", categories);
            JsonObject body = Routes.message("Categories");
            body.add("categoryResponse", response);
            return ApiStub.Reply.ok(body);
        });
        stub.route("POST", "/v2/orgCat/map", r -> {
            JsonObject sent = r.json();
            List<Integer> picked = ids(sent.get("categoryIds"));
            if (picked.isEmpty()) throw fail(400, "Pick a category");
            List<String> names = new ArrayList<>();
            for (int id : picked) {
                JsonObject category = Routes.find(stub, "chatCategories", "id", String.valueOf(id));
                if (category == null) throw fail(404, "Category not found");
                names.add(category.get("name").getAsString());
            }
            JsonObject choice = new JsonObject();
            choice.addProperty("userId", me(stub, r));
            choice.add("categoryIds", sent.get("categoryIds"));
            stub.data.getAsJsonArray("chatCategoryChoices").add(choice);
            JsonObject body = Routes.message("You will be added to the groups of " + String.join(", ", names) + ".");
            body.add("categoryResponse", new JsonObject());
            return ApiStub.Reply.ok(body);
        });
    }
}
