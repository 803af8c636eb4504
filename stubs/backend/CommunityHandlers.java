/*
 * Part of the backend stand-in (see BackendServer): the community service (groups, discussions,
 * replies, reactions, bookmarks, ignored users, reports, search, community profiles and avatars),
 * with the link-preview, image-upload and moderation hosts that the community screens use.
 * Groups and categories come from data/community (groups.json, categories.json); the seed
 * discussions of data/community/topics.json are copied into the store on first use, and what users
 * post, join, bookmark or react is kept in the store. Callers are identified by the sign-in token
 * (x-wte-auth, see UserHandlers); a community user's id is the user's WteId.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class CommunityHandlers {

    static final String C = "/services/Community/api/";
    static final String TOPICS = "community_topics";
    static final String MESSAGES = "community_messages";
    static final String MEMBERS = "community_members";
    static final String BOOKMARKS = "community_bookmarks";
    static final String REACTIONS = "community_reactions";
    static final String IGNORED = "community_ignored";
    static final String REPORTS = "community_reports";
    static final String PROFILES = "community_profiles";
    static final String NEWSLETTERS = "community_newsletters";
    static final String IMAGES = "community_images";
    static final String PRIVATE_IMAGES = "community_private_images";
    static final String VIOLATIONS = "community_violations";
    static final String META = "community_meta";
    /**
     * Web address of the community pages; group and discussion links live under it, in the form the
     * app opens itself (DeepCommunityActivity: forums/GROUP, resolved through v3/public/deeplink).
     */
    static final String WEB = "https://community.zennezo.com/forums/";
    /** Reaction types 1..6 of the app, by the names the service uses. */
    static final String[] REACTION_NAMES = {"Like", "Love", "Wow", "Haha", "Sad", "Angry"};
    /** Topic tags a group leader may set; 3 marks the group's featured ("super") posts. */
    static final String[] TAG_NAMES = {"", "Question", "Tip", "Featured"};
    private static final int AVATAR_COUNT = 6;
    private static final Color[] AVATAR_COLORS = {new Color(0xE57373), new Color(0x64B5F6),
            new Color(0x81C784), new Color(0xFFB74D), new Color(0xBA68C8), new Color(0x4DB6AC)};
    private static final Pattern ALIAS = Pattern.compile("^[A-Za-z0-9_.-]{3,30}$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private CommunityHandlers() {
    }

    public static void register(BackendServer server) {
        // groups
        server.route("GET", C + "v1/groups/?", api(CommunityHandlers::groups));
        server.route("GET", C + "v2/groups/popular", api(CommunityHandlers::popularGroups));
        server.route("GET", C + "v2/groups/recommended", api(CommunityHandlers::recommendedGroups));
        server.route("GET", C + "v2/groups/user/joined", api(CommunityHandlers::joinedGroups));
        server.route("GET", C + "v1/groups/id/([^/]+)", api(r -> Response.json(200, groupJson(r, group(r.group(1))))));
        server.route("GET", C + "v1/groups/getByUrl", api(r -> Response.json(200, groupJson(r, groupByUrl(r.query.get("url"))))));
        server.route("POST", C + "v1/groups/(join|leave)", api(CommunityHandlers::membership));
        server.route("GET", C + "v1/groups/search", api(CommunityHandlers::searchGroups));
        server.route("GET", C + "v1/categories", api(r -> Response.json(200, content("categories.json"))));
        // discussions
        server.route("GET", C + "v3/public/groups/uid/([^/]+)/topics", api(CommunityHandlers::groupTopics));
        server.route("GET", C + "v2/groups/uid/([^/]+)/topics/tagged", api(CommunityHandlers::taggedTopics));
        server.route("GET", C + "v2/groups/uid/([^/]+)/topics/superposts", api(CommunityHandlers::superPosts));
        server.route("POST", C + "v1/topics/?", api(CommunityHandlers::createTopic));
        server.route("GET", C + "v1/topics/getByUrl", api(CommunityHandlers::topicByUrl));
        server.route("GET", C + "v1/topics/search", api(CommunityHandlers::searchTopics));
        server.route("GET", C + "v2/topics/similar", api(CommunityHandlers::similarTopics));
        server.route("GET", C + "v2/topics/(id|archived/uid)/([^/]+)/related", api(CommunityHandlers::relatedTopics));
        server.route("GET", C + "v2/topics/id/([^/]+)/related-articles", api(CommunityHandlers::relatedArticles));
        server.route("POST", C + "v2/topics/id/([^/]+)/tag", api(CommunityHandlers::tagTopic));
        server.route("POST", C + "v1/topics/bookmark", api(CommunityHandlers::bookmark));
        server.route("GET", C + "v1/topics/bookmarked", api(CommunityHandlers::bookmarked));
        // messages
        server.route("GET", C + "v3/public/topics/id/([^/]+)/messages/tree", api(CommunityHandlers::messageTree));
        server.route("GET", C + "v2/topics/(id|uid)/([^/]+)/messages(/archived)?", api(CommunityHandlers::topicMessages));
        server.route("GET", C + "v2/messages/id/([^/]+)/replies", api(CommunityHandlers::replies));
        server.route("POST", C + "v1/messages/reply", api(CommunityHandlers::reply));
        server.route("POST", C + "v1/messages/edit", api(CommunityHandlers::edit));
        server.route("POST", C + "v1/messages/delete", api(CommunityHandlers::delete));
        server.route("GET", C + "v1/messages/search(/archived)?", api(CommunityHandlers::searchMessages));
        server.route("POST", C + "v1/messages/abuse", api(CommunityHandlers::reportAbuse));
        server.route("GET", C + "v2/messages/reportedAbuse", api(CommunityHandlers::reportedMessages));
        server.route("GET", C + "v1/search", api(CommunityHandlers::searchDiscussions));
        server.route("GET", "/services/Search/api/v1/autocomplete", api(CommunityHandlers::autocomplete));
        server.route("GET", C + "v3/public/deeplink", api(CommunityHandlers::deepLink));
        // reactions
        server.route("GET", C + "v3/content/([^/]+)/reactions", api(CommunityHandlers::reactions));
        server.route("POST", C + "v3/content/([^/]+)/reactions", api(CommunityHandlers::react));
        server.route("DELETE", C + "v3/content/([^/]+)/reactions", api(CommunityHandlers::unreact));
        server.route("POST", C + "v3/users/([^/]+)/get-reactions", api(CommunityHandlers::userReactions));
        // users
        server.route("GET", C + "v1/users/profile", api(r -> Response.json(200, userJson(r.store, me(r), true))));
        server.route("POST", C + "v1/users/updateAlias", api(CommunityHandlers::updateAlias));
        server.route("POST", C + "v1/users/updateAvatar", api(CommunityHandlers::updateAvatar));
        server.route("GET", "/(services|base2)/Community/api/[Vv]1/avatars", api(CommunityHandlers::avatars));
        server.route("GET", "/images/avatars/([0-9]+)\\.png", api(CommunityHandlers::avatarImage));
        server.route("GET", C + "v2/users/ignored", api(CommunityHandlers::ignoredUsers));
        server.route("POST", C + "v2/users/([^/]+)/(ignore|unignore)", api(CommunityHandlers::ignore));
        server.route("GET", C + "v2/users/posts", api(CommunityHandlers::userPosts));
        server.route("GET", C + "v1/newsletter", api(CommunityHandlers::newsletters));
        server.route("POST", C + "v1/newsletter", api(CommunityHandlers::subscribeNewsletter));
        // the other hosts of the community screens
        server.route("GET", "/linkpreview/page-properties(/public)?", api(CommunityHandlers::linkPreview));
        server.route("POST", "/images/image", api(CommunityHandlers::uploadImage));
        server.route("POST", "/services/images/?", api(CommunityHandlers::newPrivateImage));
        server.route("DELETE", "/services/images/([^/]+)", api(CommunityHandlers::deletePrivateImage));
        server.route("GET", "/images/u/([0-9]+)", api(CommunityHandlers::uploadedImage));
        // the images host's art that the data files name (after the avatars and uploads above)
        server.route("GET", "/images/(.+)\\.(png|jpg)", api(CommunityHandlers::namedImage));
        server.route("POST", "/moderation/violations/reported-by-leader/([^/]+)", api(CommunityHandlers::escalate));
    }

    // ---- errors and callers

    /** A refused request: the status and a {"Message": text} body. */
    static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static BackendServer.Handler api(UserHandlers.ApiHandler handler) {
        return UserHandlers.api(request -> {
            try {
                return handler.handle(request);
            } catch (Refused e) {
                return Response.json(e.status, new JSONObject().put("Message", e.getMessage()));
            }
        });
    }

    /** The signed-in caller (x-wte-auth); 401 without a valid token. */
    static JSONObject me(Request r) throws Exception {
        try {
            return UserHandlers.caller(r);
        } catch (UserHandlers.ApiError e) {
            throw new Refused(401, "Sign in to use the community");
        }
    }

    /** The caller when a token is sent, else null (public endpoints). */
    static JSONObject meOrNull(Request r) throws Exception {
        String token = r.header(UserHandlers.TOKEN_HEADER);
        return token == null || token.isEmpty() ? null : me(r);
    }

    static String uid(JSONObject user) throws JSONException {
        return String.valueOf(user.getLong("WteId"));
    }

    // ---- content files

    static JSONArray content(String name) throws IOException, JSONException {
        String text = Store.content("community/" + name);
        return text == null ? new JSONArray() : new JSONArray(text);
    }

    static List<JSONObject> groups() throws IOException, JSONException {
        List<JSONObject> list = objects(content("groups.json"));
        return list;
    }

    static JSONObject group(String id) throws Exception {
        for (JSONObject g : groups()) {
            if (g.getString("Id").equalsIgnoreCase(id)) {
                return g;
            }
        }
        Matcher due = Pattern.compile("due-([0-9]{4})-([0-9]{2})").matcher(id);
        if (due.matches()) {
            return dueGroup(Integer.parseInt(due.group(1)), Integer.parseInt(due.group(2)));
        }
        throw new Refused(404, "No such group found");
    }

    /** The birth club of a due month: every due month has one. */
    static JSONObject dueGroup(int year, int month) throws JSONException {
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        return new JSONObject()
                .put("Id", String.format(Locale.US, "due-%04d-%02d", year, month))
                .put("Title", months[(month + 11) % 12] + " " + year + " Birth Club")
                .put("Description", "Parents due in " + months[(month + 11) % 12] + " " + year + ".")
                .put("Type", "Group").put("IsPublic", true)
                .put("Categories", new JSONArray().put("birth-clubs"));
    }

    static JSONObject groupByUrl(String url) throws Exception {
        for (JSONObject g : groups()) {
            if (groupUrl(g).equalsIgnoreCase(trimSlash(url))) {
                return g;
            }
        }
        throw new Refused(404, "No such group found");
    }

    static String groupUrl(JSONObject group) throws JSONException {
        return WEB + group.getString("Id");
    }

    static String topicUrl(JSONObject topic) throws JSONException {
        return WEB + topic.getString("GroupId") + "/topic/" + topic.getString("Id");
    }

    static String trimSlash(String url) {
        String u = url == null ? "" : url.trim();
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    // ---- the stored discussions

    /** Copies the seed discussions into the store once. */
    static void seed(Store store) throws Exception {
        if (store.find(META, "Key", "seeded") != null) {
            return;
        }
        for (JSONObject t : objects(content("topics.json"))) {
            JSONArray replies = t.optJSONArray("Replies");
            t.remove("Replies");
            String created = t.getString("Date");
            JSONObject topic = new JSONObject()
                    .put("Id", t.getString("Id")).put("Uid", "u" + t.getString("Id"))
                    .put("GroupId", t.getString("GroupId")).put("Title", t.getString("Title"))
                    .put("AuthorId", t.getString("AuthorId")).put("Created", created)
                    .put("LastUpdated", created).put("IsPinned", t.optBoolean("IsPinned"))
                    .put("IsArchived", t.optBoolean("IsArchived")).put("IsHidden", false)
                    .put("Tags", t.optJSONArray("Tags") == null ? new JSONArray() : t.getJSONArray("Tags"));
            store.put(TOPICS, "Id", topic);
            store.put(MESSAGES, "Id", message(t.getString("Id"), t.getString("Id"), null, t.getString("Id"),
                    t.getString("AuthorId"), t.getString("Content"), created));
            for (JSONObject reply : objects(replies == null ? new JSONArray() : replies)) {
                store.put(MESSAGES, "Id", message(reply.getString("Id"), t.getString("Id"),
                        reply.getString("ParentId"), rootOf(store, reply.getString("ParentId"), reply.getString("Id")),
                        reply.getString("AuthorId"), reply.getString("Content"), reply.getString("Date")));
                topic.put("LastUpdated", reply.getString("Date"));
            }
            store.put(TOPICS, "Id", topic);
        }
        store.put(META, "Key", new JSONObject().put("Key", "seeded"));
    }

    static JSONObject message(String id, String topicId, String parentId, String rootId, String authorId,
                              String html, String date) throws JSONException {
        return new JSONObject().put("Id", id).put("TopicId", topicId)
                .put("ParentId", parentId == null ? JSONObject.NULL : parentId)
                .put("RootId", rootId).put("AuthorId", authorId).put("MessageText", html)
                .put("PublishedDate", date).put("UpdatedDate", date).put("IsHidden", false)
                .put("PreviewUrls", new JSONArray());
    }

    /**
     * The thread root of a new message replying to parentId: replies to the opening post start a
     * thread of their own, deeper replies join their parent's thread.
     */
    static String rootOf(Store store, String parentId, String newId) throws JSONException {
        JSONObject parent = store.find(MESSAGES, "Id", parentId);
        if (parent == null || parent.getString("Id").equals(parent.getString("TopicId"))) {
            return newId;
        }
        return parent.getString("RootId");
    }

    static String newId(Store store) {
        return String.valueOf(100000 + store.nextId(MESSAGES));
    }

    static JSONObject topic(Request r, String id) throws Exception {
        seed(r.store);
        JSONObject topic = r.store.find(TOPICS, "Id", id);
        if (topic == null) {
            topic = r.store.find(TOPICS, "Uid", id);
        }
        if (topic == null) {
            throw new Refused(404, "No such topic found");
        }
        return topic;
    }

    static List<JSONObject> topics(Store store) throws Exception {
        seed(store);
        return objects(store.list(TOPICS));
    }

    /** A topic's messages, opening post first, then by date. */
    static List<JSONObject> messages(Store store, String topicId) throws Exception {
        seed(store);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : objects(store.list(MESSAGES))) {
            if (m.getString("TopicId").equals(topicId)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((JSONObject m) -> !m.optString("Id").equals(topicId))
                .thenComparing(m -> time(m.optString("PublishedDate"))));
        return list;
    }

    /** The messages that the caller doesn't hide: everything but what ignored users wrote. */
    static List<JSONObject> visible(Request r, List<JSONObject> messages) throws Exception {
        JSONObject me = meOrNull(r);
        if (me == null) {
            return messages;
        }
        Set<String> ignored = ignoredIds(r.store, uid(me));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) {
            if (!ignored.contains(m.getString("AuthorId"))) {
                out.add(m);
            }
        }
        return out;
    }

    static boolean isMember(Store store, String groupId, String userId) {
        JSONObject m = store.find(MEMBERS, "Key", groupId + "/" + userId);
        return m != null && !m.optBoolean("Pending");
    }

    static int membersCount(Store store, JSONObject group) throws JSONException {
        int n = group.optInt("Members");
        for (JSONObject m : objects(store.list(MEMBERS))) {
            if (m.getString("GroupId").equals(group.getString("Id")) && !m.optBoolean("Pending")) {
                n++;
            }
        }
        return n;
    }

    static boolean isLeader(JSONObject group, String userId, Store store) throws JSONException {
        if (userId.equals(group.optString("OwnerId"))) {
            return true;
        }
        JSONArray leaders = group.optJSONArray("LeaderIds");
        for (int i = 0; leaders != null && i < leaders.length(); i++) {
            if (userId.equals(leaders.getString(i))) {
                return true;
            }
        }
        JSONObject profile = store.find(PROFILES, "Id", userId);
        return profile != null && "admin".equals(profile.optString("Role"));
    }

    // ---- JSON as the app reads it

    static JSONObject groupJson(Request r, JSONObject g) throws Exception {
        Store store = r.store;
        int messages = 0;
        String last = null;
        for (JSONObject t : topics(store)) {
            if (t.getString("GroupId").equals(g.getString("Id"))) {
                messages += messages(store, t.getString("Id")).size();
                if (last == null || time(t.getString("LastUpdated")) > time(last)) {
                    last = t.getString("LastUpdated");
                }
            }
        }
        JSONArray categories = new JSONArray();
        JSONArray ids = g.optJSONArray("Categories");
        for (JSONObject c : objects(content("categories.json"))) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.getString(i).equals(c.getString("Id"))) {
                    categories.put(c);
                }
            }
        }
        JSONArray leaders = new JSONArray();
        JSONArray leaderIds = g.optJSONArray("LeaderIds");
        for (int i = 0; leaderIds != null && i < leaderIds.length(); i++) {
            leaders.put(userJson(store, leaderIds.getString(i), false));
        }
        return new JSONObject()
                .put("Id", g.getString("Id"))
                .put("Title", g.getString("Title"))
                .put("Description", g.optString("Description"))
                .put("WebUrl", groupUrl(g))
                .put("IconUrl", g.has("IconUrl") ? g.get("IconUrl") : JSONObject.NULL)
                .put("Type", g.optString("Type", "Group"))
                .put("IsPublic", g.optBoolean("IsPublic", true))
                .put("LastPostDate", last) // left out before the first post (the app reads a date)
                .put("MessagesCount", messages)
                .put("MembersCount", membersCount(store, g))
                .put("Owner", g.has("OwnerId") ? userJson(store, g.getString("OwnerId"), false) : JSONObject.NULL)
                .put("GroupLeaders", leaders)
                .put("Categories", categories);
    }

    static JSONArray groupsJson(Request r, List<JSONObject> groups) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject g : groups) {
            out.put(groupJson(r, g));
        }
        return out;
    }

    /** A community user: the seed team of data/community/members.json or a signed-up user. */
    static JSONObject userJson(Store store, String id, boolean withEmail) throws Exception {
        JSONObject profile = store.find(PROFILES, "Id", id);
        JSONObject seed = null;
        for (JSONObject m : objects(content("members.json"))) {
            if (m.getString("Id").equals(id)) {
                seed = m;
            }
        }
        JSONObject user = store.find(UserHandlers.USERS, "WteId", id);
        String name = profile != null && profile.has("Alias") ? profile.getString("Alias")
                : seed != null ? seed.getString("Name")
                : user != null && !user.optString("Username").isEmpty() ? user.getString("Username")
                : user != null ? user.optString("Email").replaceAll("@.*", "") : "Member " + id;
        String avatar = profile != null && profile.has("AvatarUrl") ? profile.getString("AvatarUrl")
                : seed != null ? seed.optString("AvatarUrl", null) : null;
        String role = profile != null && profile.has("Role") ? profile.getString("Role")
                : seed != null ? seed.optString("Role", "member") : "member";
        JSONObject json = new JSONObject().put("Id", id).put("Name", name).put("Role", role)
                .put("AvatarUrl", avatar == null ? JSONObject.NULL : avatar)
                .put("IsBannedUser", profile != null && profile.optBoolean("Banned"));
        if (withEmail && user != null) {
            json.put("Email", user.optString("Email"));
        }
        return json;
    }

    static JSONObject userJson(Store store, JSONObject user, boolean withEmail) throws Exception {
        return userJson(store, uid(user), withEmail);
    }

    /** An author as a topic or message names it; RoleId is the service's role code. */
    static JSONObject authorJson(Store store, String id, JSONObject group) throws Exception {
        JSONObject user = userJson(store, id, false);
        int role = 2;
        if (group != null && id.equals(group.optString("OwnerId"))) {
            role = 4;
        } else if (group != null && isLeader(group, id, store)) {
            role = 5;
        }
        return new JSONObject().put("Id", id).put("Name", user.getString("Name"))
                .put("AvatarUrl", user.get("AvatarUrl")).put("RoleId", role);
    }

    static JSONObject topicJson(Request r, JSONObject t) throws Exception {
        Store store = r.store;
        JSONObject g = group(t.getString("GroupId"));
        JSONObject opening = store.find(MESSAGES, "Id", t.getString("Id"));
        JSONArray tags = new JSONArray();
        JSONArray tagIds = t.optJSONArray("Tags");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            int tag = tagIds.getInt(i);
            tags.put(new JSONObject().put("Id", tag).put("Name", tag < TAG_NAMES.length ? TAG_NAMES[tag] : "Tag " + tag));
        }
        return new JSONObject()
                .put("Id", t.getString("Id"))
                .put("Uid", t.getString("Uid"))
                .put("GroupId", g.getString("Id"))
                .put("GroupName", g.getString("Title"))
                .put("GroupType", g.optString("Type", "Group"))
                .put("Title", t.getString("Title"))
                .put("WebUrl", topicUrl(t))
                .put("Creator", authorJson(store, t.getString("AuthorId"), g))
                .put("LastUpdated", t.getString("LastUpdated"))
                .put("ContentPreview", opening == null ? "" : preview(opening.getString("MessageText")))
                .put("IsPinned", t.optBoolean("IsPinned"))
                .put("IsArchived", t.optBoolean("IsArchived"))
                .put("IsHidden", t.optBoolean("IsHidden"))
                .put("PostCount", messages(store, t.getString("Id")).size())
                .put("Tags", tags)
                .put("ReactionsSummary", reactionSummary(store, t.getString("Id")));
    }

    static JSONArray topicsJson(Request r, List<JSONObject> topics) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : topics) {
            out.put(topicJson(r, t));
        }
        return out;
    }

    static JSONObject messageJson(Request r, JSONObject m) throws Exception {
        Store store = r.store;
        JSONObject topic = store.find(TOPICS, "Id", m.getString("TopicId"));
        JSONObject g = topic == null ? null : group(topic.getString("GroupId"));
        JSONObject parent = m.isNull("ParentId") ? null : store.find(MESSAGES, "Id", m.getString("ParentId"));
        String root = m.getString("Id").equals(m.getString("TopicId")) ? "0" : m.getString("RootId");
        int replies = 0;
        for (JSONObject other : objects(store.list(MESSAGES))) {
            if (m.getString("Id").equals(other.opt("ParentId") == null ? null : String.valueOf(other.opt("ParentId")))) {
                replies++;
            }
        }
        return new JSONObject()
                .put("Id", m.getString("Id"))
                .put("RootId", root)
                .put("TopicId", m.getString("TopicId"))
                .put("GroupType", g == null ? "Group" : g.optString("Type", "Group"))
                .put("MessageText", m.getString("MessageText"))
                .put("PublishedDate", m.getString("PublishedDate"))
                .put("UpdatedDate", m.getString("UpdatedDate"))
                .put("IsHidden", m.optBoolean("IsHidden"))
                .put("RepliesCount", replies)
                .put("PreviewUrls", m.optJSONArray("PreviewUrls") == null ? new JSONArray() : m.getJSONArray("PreviewUrls"))
                .put("Author", authorJson(store, m.getString("AuthorId"), g))
                .put("ReplyToAuthor", parent == null || parent.getString("Id").equals(m.getString("TopicId"))
                        ? JSONObject.NULL : authorJson(store, parent.getString("AuthorId"), g))
                .put("ReactionsSummary", reactionSummary(store, m.getString("Id")));
    }

    /** The first 200 characters of a message's text, without its markup. */
    static String preview(String html) {
        String text = TAG.matcher(html).replaceAll(" ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 200 ? text.substring(0, 200) : text;
    }

    static JSONObject reactionSummary(Store store, String contentId) throws JSONException {
        JSONObject summary = new JSONObject();
        for (JSONObject reaction : objects(store.list(REACTIONS))) {
            if (reaction.getString("ContentId").equals(contentId)) {
                String name = reaction.getString("ReactionId");
                summary.put(name, summary.optInt(name) + 1);
            }
        }
        return summary;
    }

    // ---- groups

    /**
     * Groups near a location (latitude and longitude, nearest first), of a category (with its
     * subcategories when asked), or all of them, most members first when mostPopular, else by title.
     */
    static Response groups(Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        double lat = doubleParam(r, "latitude");
        double lng = doubleParam(r, "longitude");
        String category = r.query.get("categoryId");
        boolean sub = Boolean.parseBoolean(r.query.get("includeSubcategories"));
        for (JSONObject g : groups()) {
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                if (g.has("Latitude")) {
                    list.add(g);
                }
            } else if (category == null || inCategory(g, category, sub)) {
                list.add(g);
            }
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            list.sort(Comparator.comparingDouble(g -> Math.hypot(g.optDouble("Latitude") - lat,
                    g.optDouble("Longitude") - lng)));
        } else if (Boolean.parseBoolean(r.query.get("mostPopular"))) {
            list.sort(Comparator.comparingInt((JSONObject g) -> {
                try {
                    return -membersCount(r.store, g);
                } catch (JSONException e) {
                    return 0;
                }
            }));
        } else {
            list.sort(Comparator.comparing(g -> g.optString("Title")));
        }
        return Response.json(200, groupsJson(r, page(r, list)));
    }

    static boolean inCategory(JSONObject group, String category, boolean withSubcategories) throws Exception {
        JSONArray ids = group.optJSONArray("Categories");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            if (id.equals(category)) {
                return true;
            }
            if (withSubcategories) {
                for (JSONObject c : objects(content("categories.json"))) {
                    if (c.getString("Id").equals(id) && category.equals(c.optString("ParentId"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The most joined groups of a category (includeCategories), or of all. */
    static Response popularGroups(Request r) throws Exception {
        String category = r.query.get("includeCategories");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : groups()) {
            if (category == null || inCategory(g, category, true)) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingInt((JSONObject g) -> {
            try {
                return -membersCount(r.store, g);
            } catch (JSONException e) {
                return 0;
            }
        }));
        return Response.json(200, new JSONObject().put("Groups", groupsJson(r, page(r, list))));
    }

    /** The groups marked Recommended that the caller hasn't joined. */
    static Response recommendedGroups(Request r) throws Exception {
        JSONObject me = meOrNull(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : groups()) {
            if (g.optBoolean("Recommended") && (me == null || !isMember(r.store, g.getString("Id"), uid(me)))) {
                list.add(g);
            }
        }
        return Response.json(200, new JSONObject().put("Groups", groupsJson(r, page(r, list))));
    }

    /** The caller's groups: public ones under JoinedGroups, private ones under PrivateGroups. */
    static Response joinedGroups(Request r) throws Exception {
        String me = uid(me(r));
        List<JSONObject> joined = new ArrayList<>();
        List<JSONObject> privateGroups = new ArrayList<>();
        for (JSONObject m : objects(r.store.list(MEMBERS))) {
            if (m.getString("UserId").equals(me) && !m.optBoolean("Pending")) {
                JSONObject g = group(m.getString("GroupId"));
                (g.optBoolean("IsPublic", true) ? joined : privateGroups).add(g);
            }
        }
        return Response.json(200, new JSONObject().put("JoinedGroups", groupsJson(r, page(r, joined)))
                .put("PrivateGroups", groupsJson(r, privateGroups)));
    }

    /**
     * Joins (a private group asks the leaders: pending until approved) or leaves a group, named by
     * GroupId or, for birth clubs, by the DueDate.
     */
    static Response membership(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        JSONObject g;
        try {
            if (body.has("DueDate")) {
                Date due = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(body.getString("DueDate"));
                String[] ym = new SimpleDateFormat("yyyy-MM", Locale.US).format(due).split("-");
                g = dueGroup(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
            } else {
                g = group(body.optString("GroupId"));
            }
        } catch (Refused | java.text.ParseException e) {
            return Response.json(200, new JSONObject().put("Message", "No such group found"));
        }
        String key = g.getString("Id") + "/" + me;
        if (r.group(1).equals("leave")) {
            r.store.remove(MEMBERS, "Key", key);
            return Response.json(200, new JSONObject().put("Message", "Success"));
        }
        boolean pending = !g.optBoolean("IsPublic", true);
        r.store.put(MEMBERS, "Key", new JSONObject().put("Key", key).put("GroupId", g.getString("Id"))
                .put("UserId", me).put("Pending", pending));
        return Response.json(200, new JSONObject().put("Message", pending ? "Pending approval by the group leaders" : "Success"));
    }

    /**
     * Groups whose title or description holds every word of q; none gives the most popular groups
     * as DefaultResult. A misspelt word that is one letter off a word of a group title is
     * corrected (QueryOverride) unless forceQuery.
     */
    static Response searchGroups(Request r) throws Exception {
        String q = query(r);
        List<JSONObject> hits = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (JSONObject g : groups()) {
            texts.add(g.getString("Title") + " " + g.optString("Description"));
        }
        String used = correctQuery(r, q, texts);
        for (JSONObject g : groups()) {
            if (matches(g.getString("Title") + " " + g.optString("Description"), used)) {
                hits.add(g);
            }
        }
        return searchAnswer(r, q, used, groupsJson(r, page(r, hits)), hits.isEmpty() ? groupsJson(r, groups()) : null);
    }

    // ---- discussions

    static Response groupTopics(Request r) throws Exception {
        JSONObject g = group(r.group(1));
        boolean archived = Boolean.parseBoolean(r.query.get("includeArchived"));
        boolean hidden = Boolean.parseBoolean(r.query.get("includeHidden"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics(r.store)) {
            if (t.getString("GroupId").equals(g.getString("Id")) && (archived || !t.optBoolean("IsArchived"))
                    && (hidden || !t.optBoolean("IsHidden"))) {
                list.add(t);
            }
        }
        // Pinned topics first, then the latest activity first.
        list.sort(Comparator.comparing((JSONObject t) -> !t.optBoolean("IsPinned"))
                .thenComparing(t -> -time(t.optString("LastUpdated"))));
        return Response.json(200, new JSONObject().put("Topics", topicsJson(r, page(r, list))));
    }

    /** The group and its topics that carry one of the tags asked (ids or names, comma separated). */
    static Response taggedTopics(Request r) throws Exception {
        JSONObject g = group(r.group(1));
        Set<String> wanted = new LinkedHashSet<>();
        for (String tag : String.valueOf(r.query.get("tags")).split(",")) {
            wanted.add(tag.trim().toLowerCase(Locale.US));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics(r.store)) {
            if (t.getString("GroupId").equals(g.getString("Id")) && hasTag(t, wanted)) {
                list.add(t);
            }
        }
        return Response.json(200, new JSONObject().put("Group", groupJson(r, g)).put("Topics", topicsJson(r, list)));
    }

    static boolean hasTag(JSONObject topic, Set<String> wanted) throws JSONException {
        JSONArray tags = topic.optJSONArray("Tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            int tag = tags.getInt(i);
            if (wanted.contains(String.valueOf(tag))
                    || (tag < TAG_NAMES.length && wanted.contains(TAG_NAMES[tag].toLowerCase(Locale.US)))) {
                return true;
            }
        }
        return false;
    }

    /** A group's featured posts (tag 3). */
    static Response superPosts(Request r) throws Exception {
        JSONObject g = group(r.group(1));
        List<JSONObject> list = new ArrayList<>();
        Set<String> featured = Set.of("3");
        for (JSONObject t : topics(r.store)) {
            if (t.getString("GroupId").equals(g.getString("Id")) && hasTag(t, featured)) {
                list.add(t);
            }
        }
        return Response.json(200, topicsJson(r, list));
    }

    /** Starts a discussion: its title (Name) and opening post (Content) must not be empty. */
    static Response createTopic(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        JSONObject g = group(body.optString("GroupId"));
        String title = body.optString("Name").trim();
        String html = body.optString("Content").trim();
        if (title.isEmpty()) {
            throw new Refused(400, "The discussion needs a title");
        }
        if (preview(html).isEmpty() && !html.contains("<img")) {
            throw new Refused(400, "The discussion needs a message");
        }
        seed(r.store);
        String id = newId(r.store);
        String now = now();
        JSONObject topic = new JSONObject().put("Id", id).put("Uid", "u" + id).put("GroupId", g.getString("Id"))
                .put("Title", title).put("AuthorId", me).put("Created", now).put("LastUpdated", now)
                .put("IsPinned", false).put("IsArchived", false).put("IsHidden", false).put("Tags", new JSONArray());
        JSONObject opening = message(id, id, null, id, me, html, now);
        opening.put("PreviewUrls", body.optJSONArray("PreviewUrls") == null ? new JSONArray() : body.getJSONArray("PreviewUrls"));
        r.store.put(MESSAGES, "Id", opening);
        r.store.put(TOPICS, "Id", topic);
        return Response.json(200, topicJson(r, topic));
    }

    static Response topicByUrl(Request r) throws Exception {
        String url = trimSlash(r.query.get("url"));
        for (JSONObject t : topics(r.store)) {
            if (topicUrl(t).equalsIgnoreCase(url)) {
                return Response.json(200, topicJson(r, t));
            }
        }
        throw new Refused(404, "No such topic found");
    }

    /** Topics whose title holds every word of q, of one group when groupId is given. */
    static Response searchTopics(Request r) throws Exception {
        String q = query(r);
        String groupId = r.query.get("groupId");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : topics(r.store)) {
            if ((groupId == null || groupId.equals(t.getString("GroupId"))) && matches(searchText(r.store, t), q)) {
                hits.add(t);
            }
        }
        return Response.json(200, topicsJson(r, page(r, hits)));
    }

    static String searchText(Store store, JSONObject topic) throws JSONException {
        JSONObject opening = store.find(MESSAGES, "Id", topic.getString("Id"));
        return topic.getString("Title") + " " + (opening == null ? "" : preview(opening.getString("MessageText")));
    }

    /** Topics that share a word of four letters or more with the title, most shared first. */
    static Response similarTopics(Request r) throws Exception {
        String title = r.query.get("title");
        if (title == null || title.trim().isEmpty()) {
            throw new Refused(400, "title is required");
        }
        return Response.json(200, new JSONObject().put("Topics", topicsJson(r, alike(r.store, title, null, 10))));
    }

    static List<JSONObject> alike(Store store, String title, String exceptId, int max) throws Exception {
        Set<String> words = words(title);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics(store)) {
            if (!t.getString("Id").equals(exceptId) && shared(words, t.getString("Title")) > 0) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((JSONObject t) -> -shared(words, t.optString("Title"))));
        return list.subList(0, Math.min(max, list.size()));
    }

    static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        for (String w : text.toLowerCase(Locale.US).split("[^a-z0-9]+")) {
            if (w.length() >= 4) {
                words.add(w);
            }
        }
        return words;
    }

    static int shared(Set<String> words, String title) {
        int n = 0;
        for (String w : words(title)) {
            n += words.contains(w) ? 1 : 0;
        }
        return n;
    }

    /** The other topics of the same group, those alike first. */
    static Response relatedTopics(Request r) throws Exception {
        JSONObject topic = topic(r, r.group(2));
        List<JSONObject> list = new ArrayList<>(alike(r.store, topic.getString("Title"), topic.getString("Id"), 10));
        list.removeIf(t -> !t.optString("GroupId").equals(topic.optString("GroupId")));
        for (JSONObject t : topics(r.store)) {
            if (list.size() < 5 && t.getString("GroupId").equals(topic.getString("GroupId"))
                    && !t.getString("Id").equals(topic.getString("Id")) && !list.contains(t)) {
                list.add(t);
            }
        }
        return Response.json(200, new JSONObject().put("Topics", topicsJson(r, list)));
    }

    /** Articles of the content service that share words with the topic. */
    static Response relatedArticles(Request r) throws Exception {
        JSONObject topic = topic(r, r.group(1));
        Set<String> words = words(searchText(r.store, topic));
        JSONArray out = new JSONArray();
        for (JSONObject article : ContentHandlers.pages()) {
            JSONObject summary = ContentHandlers.summary(article);
            if (shared(words, summary.optString("Title") + " " + summary.optString("Deck")) > 0) {
                out.put(new JSONObject().put("Headline", summary.optString("Title"))
                        .put("Url", summary.optString("Url"))
                        .put("Image", summary.optString("ImageUrl"))
                        .put("ImageLink", summary.optString("ImageUrl"))
                        .put("Category", summary.optString("Category"))
                        .put("PageId", summary.optString("PageId")));
            }
        }
        return Response.json(200, new JSONObject().put("Articles", out));
    }

    /** Sets (tag=true) or clears a tag of a topic; only the group's owner, leaders and admins may. */
    static Response tagTopic(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject topic = topic(r, r.group(1));
        if (!isLeader(group(topic.getString("GroupId")), me, r.store)) {
            throw new Refused(403, "Only group leaders can tag discussions");
        }
        int tagId = intParam(r, "tagId", 3);
        JSONArray tags = new JSONArray();
        JSONArray old = topic.optJSONArray("Tags");
        for (int i = 0; old != null && i < old.length(); i++) {
            if (old.getInt(i) != tagId) {
                tags.put(old.getInt(i));
            }
        }
        if (Boolean.parseBoolean(r.query.get("tag"))) {
            tags.put(tagId);
        }
        r.store.put(TOPICS, "Id", topic.put("Tags", tags));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    static Response bookmark(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        JSONObject topic = topic(r, body.optString("TopicId"));
        String key = me + "/" + topic.getString("Id");
        if (body.optBoolean("Bookmark", true)) {
            r.store.put(BOOKMARKS, "Key", new JSONObject().put("Key", key).put("UserId", me)
                    .put("TopicId", topic.getString("Id")).put("Date", now()));
        } else {
            r.store.remove(BOOKMARKS, "Key", key);
        }
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /** The caller's bookmarked topics, latest bookmark first. */
    static Response bookmarked(Request r) throws Exception {
        String me = uid(me(r));
        seed(r.store);
        boolean archived = Boolean.parseBoolean(r.query.get("includeArchived"));
        List<JSONObject> marks = new ArrayList<>();
        for (JSONObject b : objects(r.store.list(BOOKMARKS))) {
            if (b.getString("UserId").equals(me)) {
                marks.add(b);
            }
        }
        marks.sort(Comparator.comparing((JSONObject b) -> -time(b.optString("Date"))));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : marks) {
            JSONObject t = r.store.find(TOPICS, "Id", b.getString("TopicId"));
            if (t != null && (archived || !t.optBoolean("IsArchived"))) {
                list.add(t);
            }
        }
        return Response.json(200, topicsJson(r, page(r, list)));
    }

    // ---- messages

    /**
     * A discussion as a tree: the opening post (TopicMessage), the topic and its group, and a page
     * of the direct replies (Messages), each with its number of replies and the first repliesCount
     * of them.
     */
    static Response messageTree(Request r) throws Exception {
        JSONObject topic = topic(r, r.group(1));
        String id = topic.getString("Id");
        List<JSONObject> all = visible(r, messages(r.store, id));
        boolean desc = "desc".equalsIgnoreCase(r.query.get("sortOrder"));
        int repliesCount = intParam(r, "repliesCount", 0);
        List<JSONObject> roots = new ArrayList<>();
        for (JSONObject m : all) {
            if (!m.getString("Id").equals(id) && m.getString("RootId").equals(m.getString("Id"))) {
                roots.add(m);
            }
        }
        if (desc) {
            java.util.Collections.reverse(roots);
        }
        JSONArray entries = new JSONArray();
        for (JSONObject root : page(r, roots)) {
            List<JSONObject> thread = new ArrayList<>();
            for (JSONObject m : all) {
                if (!m.getString("Id").equals(root.getString("Id")) && m.getString("RootId").equals(root.getString("Id"))) {
                    thread.add(m);
                }
            }
            JSONArray replies = new JSONArray();
            for (JSONObject m : thread.subList(0, Math.min(repliesCount, thread.size()))) {
                replies.put(messageJson(r, m));
            }
            entries.put(new JSONObject().put("Message", messageJson(r, root))
                    .put("RootRepliesCount", thread.size()).put("Replies", replies));
        }
        JSONObject opening = r.store.find(MESSAGES, "Id", id);
        return Response.json(200, new JSONObject()
                .put("TopicMessage", opening == null ? JSONObject.NULL : messageJson(r, opening))
                .put("Topic", topicJson(r, topic))
                .put("Group", groupJson(r, group(topic.getString("GroupId"))))
                .put("Messages", entries));
    }

    /** A discussion's messages in one list, opening post first (sortOrder asc) or last (desc). */
    static Response topicMessages(Request r) throws Exception {
        JSONObject topic = topic(r, r.group(2));
        List<JSONObject> all = visible(r, messages(r.store, topic.getString("Id")));
        if ("desc".equalsIgnoreCase(r.query.get("sortOrder"))) {
            java.util.Collections.reverse(all);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : page(r, all)) {
            out.put(messageJson(r, m));
        }
        return Response.json(200, new JSONObject().put("Messages", out));
    }

    /** The replies in the thread of a message. */
    static Response replies(Request r) throws Exception {
        seed(r.store);
        JSONObject message = r.store.find(MESSAGES, "Id", r.group(1));
        if (message == null) {
            throw new Refused(404, "No such message found");
        }
        List<JSONObject> thread = new ArrayList<>();
        for (JSONObject m : visible(r, messages(r.store, message.getString("TopicId")))) {
            if (!m.getString("Id").equals(message.getString("Id"))
                    && m.getString("RootId").equals(message.getString("RootId"))
                    && !m.getString("Id").equals(m.getString("TopicId"))) {
                thread.add(m);
            }
        }
        if ("desc".equalsIgnoreCase(r.query.get("sortOrder"))) {
            java.util.Collections.reverse(thread);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : page(r, thread)) {
            out.put(messageJson(r, m));
        }
        return Response.json(200, new JSONObject().put("Replies", out));
    }

    /**
     * Replies to a discussion (TopicId) or to a message (MessageId). The answer is the new message
     * with its place: Position in the whole discussion, RootPosition of its thread among the
     * threads, ReplyPosition within its thread (1-based).
     */
    static Response reply(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        seed(r.store);
        JSONObject parent = body.has("TopicId") ? topicMessage(r, body.getString("TopicId"))
                : r.store.find(MESSAGES, "Id", body.optString("MessageId"));
        if (parent == null) {
            throw new Refused(404, "No such message found");
        }
        String html = body.optString("Content").trim();
        if (preview(html).isEmpty() && !html.contains("<img")) {
            throw new Refused(400, "The reply needs a message");
        }
        JSONObject topic = topic(r, parent.getString("TopicId"));
        if (topic.optBoolean("IsArchived")) {
            throw new Refused(403, "This discussion is archived");
        }
        String id = newId(r.store);
        String now = now();
        JSONObject m = message(id, topic.getString("Id"), parent.getString("Id"),
                rootOf(r.store, parent.getString("Id"), id), me, html, now);
        m.put("PreviewUrls", body.optJSONArray("PreviewUrls") == null ? new JSONArray() : body.getJSONArray("PreviewUrls"));
        r.store.put(MESSAGES, "Id", m);
        r.store.put(TOPICS, "Id", topic.put("LastUpdated", now));
        List<JSONObject> all = messages(r.store, topic.getString("Id"));
        int position = 0;
        int rootPosition = 0;
        int replyPosition = 0;
        for (JSONObject other : all) {
            if (other.getString("Id").equals(topic.getString("Id"))) {
                continue;
            }
            position++;
            if (other.getString("RootId").equals(other.getString("Id"))) {
                rootPosition++;
            } else if (other.getString("RootId").equals(m.getString("RootId"))) {
                replyPosition++;
            }
            if (other.getString("Id").equals(id)) {
                break;
            }
        }
        return Response.json(200, messageJson(r, m).put("Position", position).put("RootPosition", rootPosition)
                .put("ReplyPosition", replyPosition));
    }

    static JSONObject topicMessage(Request r, String topicId) throws Exception {
        return r.store.find(MESSAGES, "Id", topic(r, topicId).getString("Id"));
    }

    /** Changes a message's text; only its author may. */
    static Response edit(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        JSONObject m = ownMessage(r, body.optString("MessageId"), me, false);
        String html = body.optString("Content").trim();
        if (preview(html).isEmpty() && !html.contains("<img")) {
            throw new Refused(400, "The message can't be empty");
        }
        m.put("MessageText", html).put("UpdatedDate", now())
                .put("PreviewUrls", body.optJSONArray("PreviewUrls") == null ? new JSONArray() : body.getJSONArray("PreviewUrls"));
        r.store.put(MESSAGES, "Id", m);
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /**
     * Deletes a message with its replies (the opening post: the whole discussion); its author or a
     * leader of its group may. A refusal names the reason in the action-status-code header.
     */
    static Response delete(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject m;
        try {
            m = ownMessage(r, r.json().optString("MessageId"), me, true);
        } catch (Refused e) {
            if (e.status == 403) {
                return Response.json(403, new JSONObject().put("Message", e.getMessage())).header("action-status-code", "1");
            }
            throw e;
        }
        String id = m.getString("Id");
        if (id.equals(m.getString("TopicId"))) {
            for (JSONObject other : messages(r.store, id)) {
                r.store.remove(MESSAGES, "Id", other.getString("Id"));
            }
            r.store.remove(TOPICS, "Id", id);
            r.store.remove(BOOKMARKS, "TopicId", id);
        } else {
            removeWithReplies(r.store, id);
        }
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    static void removeWithReplies(Store store, String id) throws JSONException {
        for (JSONObject other : objects(store.list(MESSAGES))) {
            if (id.equals(other.isNull("ParentId") ? null : String.valueOf(other.get("ParentId")))) {
                removeWithReplies(store, other.getString("Id"));
            }
        }
        store.remove(MESSAGES, "Id", id);
        store.remove(REACTIONS, "ContentId", id);
    }

    static JSONObject ownMessage(Request r, String id, String me, boolean leadersToo) throws Exception {
        seed(r.store);
        JSONObject m = r.store.find(MESSAGES, "Id", id);
        if (m == null) {
            throw new Refused(404, "No such message found");
        }
        if (!m.getString("AuthorId").equals(me)) {
            JSONObject topic = r.store.find(TOPICS, "Id", m.getString("TopicId"));
            if (!leadersToo || topic == null || !isLeader(group(topic.getString("GroupId")), me, r.store)) {
                throw new Refused(403, "Only the author can change this message");
            }
        }
        return m;
    }

    /** The messages of one discussion (topicId or topicUid) whose text holds every word of q. */
    static Response searchMessages(Request r) throws Exception {
        String q = query(r);
        String topicId = r.query.get("topicId") != null ? r.query.get("topicId") : r.query.get("topicUid");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject m : visible(r, messages(r.store, topic(r, topicId).getString("Id")))) {
            if (matches(preview(m.getString("MessageText")), q)) {
                hits.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : page(r, hits)) {
            out.put(messageJson(r, m));
        }
        return Response.json(200, out);
    }

    static Response reportAbuse(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        seed(r.store);
        if (r.store.find(MESSAGES, "Id", body.optString("MessageId")) == null) {
            throw new Refused(404, "No such message found");
        }
        r.store.put(REPORTS, "Key", new JSONObject().put("Key", me + "/" + body.getString("MessageId"))
                .put("UserId", me).put("MessageId", body.getString("MessageId"))
                .put("Content", body.optString("Content")).put("Date", now()));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    static Response reportedMessages(Request r) throws Exception {
        String me = uid(me(r));
        JSONArray out = new JSONArray();
        for (JSONObject report : objects(r.store.list(REPORTS))) {
            if (report.getString("UserId").equals(me)) {
                out.put(new JSONObject().put("Id", report.getString("MessageId")));
            }
        }
        return Response.json(200, new JSONObject().put("Messages", out));
    }

    /**
     * Discussions whose title or text holds every word of q (archived ones when asked), as search
     * results; none gives the latest discussions as DefaultResult.
     */
    static Response searchDiscussions(Request r) throws Exception {
        String q = query(r);
        boolean archived = Boolean.parseBoolean(r.query.get("includeArchived"));
        List<JSONObject> all = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (JSONObject t : topics(r.store)) {
            if (archived || !t.optBoolean("IsArchived")) {
                all.add(t);
                texts.add(searchText(r.store, t));
            }
        }
        String used = correctQuery(r, q, texts);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : all) {
            if (matches(searchText(r.store, t), used)) {
                hits.add(t);
            }
        }
        all.sort(Comparator.comparing((JSONObject t) -> -time(t.optString("LastUpdated"))));
        return searchAnswer(r, q, used, discussionsJson(r, page(r, hits)), hits.isEmpty() ? discussionsJson(r, all) : null);
    }

    static JSONArray discussionsJson(Request r, List<JSONObject> topics) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : topics) {
            JSONObject json = topicJson(r, t);
            JSONObject opening = r.store.find(MESSAGES, "Id", t.getString("Id"));
            out.put(new JSONObject()
                    .put("TopicId", t.getString("Id")).put("MessageId", t.getString("Id"))
                    .put("GroupId", json.getString("GroupId")).put("GroupTitle", json.getString("GroupName"))
                    .put("GroupType", json.getString("GroupType")).put("Title", t.getString("Title"))
                    .put("Body", opening == null ? "" : opening.getString("MessageText"))
                    .put("Url", json.getString("WebUrl")).put("TopicUrl", json.getString("WebUrl"))
                    .put("Author", json.getJSONObject("Creator"))
                    .put("Kudos", reactionCount(r.store, t.getString("Id")))
                    .put("RepliesCount", Math.max(0, json.getInt("PostCount") - 1))
                    .put("LastUpdatedDate", t.getString("LastUpdated"))
                    .put("IsArchived", t.optBoolean("IsArchived")));
        }
        return out;
    }

    static int reactionCount(Store store, String contentId) throws JSONException {
        int n = 0;
        for (JSONObject reaction : objects(store.list(REACTIONS))) {
            n += reaction.getString("ContentId").equals(contentId) ? 1 : 0;
        }
        return n;
    }

    /** Words of group and discussion titles that begin with q, most used first. */
    static Response autocomplete(Request r) throws Exception {
        String q = r.query.get("q");
        if (q == null || q.trim().isEmpty()) {
            throw new Refused(400, "q is required");
        }
        String prefix = q.trim().toLowerCase(Locale.US);
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        List<String> titles = new ArrayList<>();
        for (JSONObject g : groups()) {
            titles.add(g.getString("Title"));
        }
        for (JSONObject t : topics(r.store)) {
            titles.add(t.getString("Title"));
        }
        for (String title : titles) {
            for (String w : title.toLowerCase(Locale.US).split("[^a-z0-9']+")) {
                if (w.startsWith(prefix) && w.length() > prefix.length()) {
                    counts.merge(w, 1, Integer::sum);
                }
            }
        }
        List<String> words = new ArrayList<>(counts.keySet());
        words.sort(Comparator.comparingInt((String w) -> -counts.get(w)).thenComparing(w -> w));
        return Response.json(200, new JSONArray(words.subList(0, Math.min(10, words.size()))));
    }

    /** What a community link (url) shows: a group, or a discussion with its group and page. */
    static Response deepLink(Request r) throws Exception {
        // The page is its address without query or fragment: those are the app's own (its reply positions).
        String url = trimSlash(r.query.getOrDefault("url", "").replaceFirst("[?#].*", ""));
        for (JSONObject g : groups()) {
            if (groupUrl(g).equalsIgnoreCase(url)) {
                return Response.json(200, new JSONObject().put("ResultType", "Group").put("Result", groupJson(r, g)));
            }
        }
        for (JSONObject t : topics(r.store)) {
            if (topicUrl(t).equalsIgnoreCase(url)) {
                return Response.json(200, new JSONObject().put("ResultType", "Topic").put("Result",
                        topicJson(r, t).put("Group", groupJson(r, group(t.getString("GroupId"))))
                                .put("PageNumber", 1).put("PageSize", 20)));
            }
        }
        throw new Refused(404, "Nothing at " + url);
    }

    // ---- reactions

    /** Who reacted to a message, latest first: all of them or one reaction (reactionId). */
    static Response reactions(Request r) throws Exception {
        String only = r.query.get("reactionId");
        int limit = intParam(r, "limit", 400);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reaction : objects(r.store.list(REACTIONS))) {
            if (reaction.getString("ContentId").equals(r.group(1))
                    && (only == null || only.equalsIgnoreCase(reaction.getString("ReactionId")))) {
                list.add(reaction);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject x) -> -x.optLong("CreateDate")));
        JSONArray out = new JSONArray();
        for (JSONObject reaction : list.subList(0, Math.min(Math.max(0, limit), list.size()))) {
            out.put(new JSONObject().put("ReactionId", reaction.getString("ReactionId"))
                    .put("CreateDate", reaction.getLong("CreateDate"))
                    .put("Author", authorJson(r.store, reaction.getString("UserId"), null)));
        }
        return Response.json(200, new JSONObject().put("TotalCount", list.size()).put("Reactions", out));
    }

    /** Sets the caller's reaction to a message (one reaction a user: a new one replaces the old). */
    static Response react(Request r) throws Exception {
        String me = uid(me(r));
        String name = null;
        for (String known : REACTION_NAMES) {
            if (known.equalsIgnoreCase(r.query.get("reactionId"))) {
                name = known;
            }
        }
        if (name == null) {
            throw new Refused(400, "Unknown reaction " + r.query.get("reactionId"));
        }
        seed(r.store);
        if (r.store.find(MESSAGES, "Id", r.group(1)) == null) {
            throw new Refused(404, "No such message found");
        }
        r.store.put(REACTIONS, "Key", new JSONObject().put("Key", r.group(1) + "/" + me).put("ContentId", r.group(1))
                .put("UserId", me).put("ReactionId", name).put("CreateDate", System.currentTimeMillis()));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    static Response unreact(Request r) throws Exception {
        String me = uid(me(r));
        r.store.remove(REACTIONS, "Key", r.group(1) + "/" + me);
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /** The caller's reactions to the messages asked (ContentIds), by reaction: {"Like": [ids], ...}. */
    static Response userReactions(Request r) throws Exception {
        String me = uid(me(r));
        if (!me.equals(r.group(1))) {
            throw new Refused(403, "Not the signed-in user");
        }
        Set<String> wanted = new LinkedHashSet<>();
        JSONArray ids = r.json().optJSONArray("ContentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            wanted.add(String.valueOf(ids.get(i)));
        }
        JSONObject out = new JSONObject();
        for (JSONObject reaction : objects(r.store.list(REACTIONS))) {
            if (reaction.getString("UserId").equals(me) && wanted.contains(reaction.getString("ContentId"))) {
                JSONArray list = out.optJSONArray(reaction.getString("ReactionId"));
                if (list == null) {
                    list = new JSONArray();
                    out.put(reaction.getString("ReactionId"), list);
                }
                list.put(reaction.getString("ContentId"));
            }
        }
        return Response.json(200, out);
    }

    // ---- users

    /** A new screen name: 3 to 30 letters, digits, dots, dashes or underscores, not taken. */
    static Response updateAlias(Request r) throws Exception {
        String me = uid(me(r));
        String alias = r.json().optString("NewAlias").trim();
        if (!ALIAS.matcher(alias).matches()) {
            throw new Refused(400, "Use 3 to 30 letters, digits, dots, dashes or underscores");
        }
        for (JSONObject profile : objects(r.store.list(PROFILES))) {
            if (alias.equalsIgnoreCase(profile.optString("Alias")) && !profile.getString("Id").equals(me)) {
                throw new Refused(409, "This name is taken");
            }
        }
        for (JSONObject seedMember : objects(content("members.json"))) {
            if (alias.equalsIgnoreCase(seedMember.getString("Name"))) {
                throw new Refused(409, "This name is taken");
            }
        }
        r.store.put(PROFILES, "Id", profile(r.store, me).put("Alias", alias));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    static JSONObject profile(Store store, String id) throws JSONException {
        JSONObject profile = store.find(PROFILES, "Id", id);
        return profile != null ? profile : new JSONObject().put("Id", id);
    }

    static Response updateAvatar(Request r) throws Exception {
        String me = uid(me(r));
        String url = r.json().optString("NewAvatarUrl").trim();
        if (url.isEmpty()) {
            // no new avatar (the app's remove photo sends none): the profile has none
            JSONObject profile = profile(r.store, me);
            profile.remove("AvatarUrl");
            r.store.put(PROFILES, "Id", profile);
            return Response.json(200, new JSONObject().put("Message", "Success"));
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new Refused(400, "NewAvatarUrl must be a web address");
        }
        r.store.put(PROFILES, "Id", profile(r.store, me).put("AvatarUrl", url));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /** The avatars to choose from. */
    static Response avatars(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 1; i <= AVATAR_COUNT; i++) {
            // In this stub the avatar addresses point at this server's TLS port on the loopback
            // host, and avatarImage draws each one as a plain coloured disc. The real community
            // service lists avatars from its own remote hosts.
            out.put(new JSONObject().put("AvatarUrl", "https://127.0.0.1:" + BackendServer.TLS_PORT + "/images/avatars/" + i + ".png"));
        }
        return Response.json(200, out);
    }

    /** A default avatar: a plain disc of its colour. */
    static Response avatarImage(Request r) throws Exception {
        int n = Integer.parseInt(r.group(1));
        if (n < 1 || n > AVATAR_COUNT) {
            throw new Refused(404, "No such avatar");
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(AVATAR_COLORS[n - 1]);
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Response.bytes(200, "image/png", out.toByteArray());
    }

    /** The image paths that the data files name ("/images/..."), each {week} standing for a week. */
    private static List<Pattern> namedImages;

    static synchronized List<Pattern> namedImages() throws IOException {
        if (namedImages == null) {
            List<Pattern> found = new ArrayList<>();
            Pattern image = Pattern.compile("/images/[^\"?#]+\\.(png|jpg)");
            File dir = new File(System.getProperty("backend.content", "stubs/backend/data"));
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                    Matcher m = image.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                    while (m.find()) {
                        found.add(Pattern.compile(Pattern.quote(m.group()).replace("{week}", "\\E[0-9]{1,2}\\Q")));
                    }
                }
            }
            namedImages = found;
        }
        return namedImages;
    }

    /**
     * An image that the data names: the art itself doesn't ship, so each is a plain placeholder,
     * one solid shape in a colour of its own name (a rectangle for photos, a disc for icons).
     */
    static Response namedImage(Request r) throws Exception {
        String path = "/images/" + r.group(1) + "." + r.group(2);
        boolean named = false;
        for (Pattern p : namedImages()) {
            named |= p.matcher(path).matches();
        }
        if (!named) {
            throw new Refused(404, "No such image");
        }
        boolean photo = r.group(2).equals("jpg");
        BufferedImage image = new BufferedImage(160, 160,
                photo ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((r.group(1).hashCode() & 0xff) / 256f, 0.45f, 0.85f));
        if (photo) {
            g.fillRect(0, 0, 160, 160);
        } else {
            g.fillOval(0, 0, 160, 160);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, photo ? "jpg" : "png", out);
        return Response.bytes(200, photo ? "image/jpeg" : "image/png", out.toByteArray());
    }

    static Set<String> ignoredIds(Store store, String me) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject x : objects(store.list(IGNORED))) {
            if (x.getString("UserId").equals(me)) {
                ids.add(x.getString("IgnoredId"));
            }
        }
        return ids;
    }

    static Response ignoredUsers(Request r) throws Exception {
        String me = uid(me(r));
        JSONArray users = new JSONArray();
        for (String id : ignoredIds(r.store, me)) {
            users.put(userJson(r.store, id, false));
        }
        return Response.json(200, new JSONObject().put("Users", users));
    }

    /** Hides (ignore) or shows again what a user writes; nobody can ignore themselves. */
    static Response ignore(Request r) throws Exception {
        String me = uid(me(r));
        String other = r.group(1);
        if (other.equals(me)) {
            throw new Refused(400, "You can't ignore yourself");
        }
        if (r.group(2).equals("ignore")) {
            r.store.put(IGNORED, "Key", new JSONObject().put("Key", me + "/" + other).put("UserId", me).put("IgnoredId", other));
        } else {
            r.store.remove(IGNORED, "Key", me + "/" + other);
        }
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /** The discussions that the caller started or replied to within the last days (30 by default). */
    static Response userPosts(Request r) throws Exception {
        String me = uid(me(r));
        long since = System.currentTimeMillis() - intParam(r, "days", 30) * 24L * 3600 * 1000;
        Set<String> topicIds = new LinkedHashSet<>();
        List<JSONObject> mine = new ArrayList<>();
        seed(r.store);
        for (JSONObject m : objects(r.store.list(MESSAGES))) {
            if (m.getString("AuthorId").equals(me) && time(m.getString("PublishedDate")) >= since) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparing((JSONObject m) -> -time(m.optString("PublishedDate"))));
        for (JSONObject m : mine) {
            topicIds.add(m.getString("TopicId"));
        }
        JSONArray posts = new JSONArray();
        for (String id : page(r, new ArrayList<>(topicIds))) {
            JSONObject t = r.store.find(TOPICS, "Id", id);
            if (t != null) {
                posts.put(new JSONObject().put("Topic", topicJson(r, t)));
            }
        }
        return Response.json(200, new JSONObject().put("Posts", posts));
    }

    /** The newsletter of each group that the caller joined, and whether they get it. */
    static Response newsletters(Request r) throws Exception {
        String me = uid(me(r));
        JSONArray out = new JSONArray();
        for (JSONObject m : objects(r.store.list(MEMBERS))) {
            if (m.getString("UserId").equals(me) && !m.optBoolean("Pending")) {
                JSONObject g = group(m.getString("GroupId"));
                JSONObject sub = r.store.find(NEWSLETTERS, "Key", me + "/" + g.getString("Id"));
                out.put(new JSONObject().put("GroupId", g.getString("Id")).put("GroupTitle", g.getString("Title"))
                        .put("GroupType", g.optString("Type", "Group")).put("IsSubscribed", sub != null && sub.optBoolean("IsSubscribed")));
            }
        }
        return Response.json(200, out);
    }

    static Response subscribeNewsletter(Request r) throws Exception {
        String me = uid(me(r));
        JSONObject body = r.json();
        JSONObject g = group(body.optString("GroupId"));
        r.store.put(NEWSLETTERS, "Key", new JSONObject().put("Key", me + "/" + g.getString("Id"))
                .put("IsSubscribed", body.optBoolean("IsSubscribed")));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    // ---- link previews, uploaded images, moderation

    /**
     * The preview of a web page: its title, description, site name and images, read from the page's
     * Open Graph tags (or its title). An unreachable page gives a preview of its address only.
     */
    static Response linkPreview(Request r) throws Exception {
        String url = r.query.get("url");
        if (url == null || !url.matches("(?i)https?://.+")) {
            throw new Refused(400, "url must be a web address");
        }
        URI uri = URI.create(url.trim());
        JSONObject preview = new JSONObject().put("SiteName", uri.getHost()).put("Url", url);
        String html = ownPage(uri);
        if (html == null) {
            html = fetch(url);
        }
        if (html != null) {
            String title = meta(html, "og:title");
            if (title == null) {
                Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
                title = m.find() ? m.group(1).trim() : null;
            }
            String description = meta(html, "og:description");
            if (description == null) {
                description = meta(html, "description");
            }
            String site = meta(html, "og:site_name");
            if (site != null) {
                preview.put("SiteName", site);
            }
            preview.put("Title", title == null ? JSONObject.NULL : title);
            preview.put("Description", description == null ? JSONObject.NULL : description);
            JSONArray images = new JSONArray();
            String image = meta(html, "og:image");
            if (image != null) {
                images.put(new JSONObject().put("Url", uri.resolve(image).toString())
                        .put("Width", intOrZero(meta(html, "og:image:width")))
                        .put("Height", intOrZero(meta(html, "og:image:height")))
                        .put("Type", meta(html, "og:image:type") == null ? JSONObject.NULL : meta(html, "og:image:type"))
                        .put("Alt", meta(html, "og:image:alt") == null ? JSONObject.NULL : meta(html, "og:image:alt")));
            }
            preview.put("Images", images);
        } else {
            preview.put("Title", uri.getHost()).put("Images", new JSONArray());
        }
        return Response.json(200, new JSONObject().put("Preview", preview));
    }

    /**
     * A page that this server serves itself (/pages/NAME) as HTML: its first line is the title, the
     * next one the description; or a page of the site, from its article (headline, deck, image).
     * Requests wait for each other here, so it is read, not fetched.
     */
    static String ownPage(URI uri) throws IOException, JSONException {
        if ("www.zennezo.com".equalsIgnoreCase(uri.getHost())) { // the site's pages: the articles the content host serves
            for (JSONObject article : ContentHandlers.pages()) {
                if (ContentHandlers.normalizeMask(article.getString("MaskUrl")).equals(ContentHandlers.normalizeMask(uri.getPath()))) {
                    JSONObject page = ContentHandlers.summary(article);
                    String image = page.getString("ImageUrl");
                    return "<html><head><title>" + page.getString("Title") + "</title><meta name=\"description\" content=\""
                            + page.getString("Deck").replace("\"", "'") + "\">"
                            + (image.isEmpty() ? "" : "<meta property=\"og:image\" content=\"" + image + "\">") + "</head></html>";
                }
            }
        }
        if (!"127.0.0.1".equals(uri.getHost()) || uri.getPort() != BackendServer.PORT
                || uri.getPath() == null || !uri.getPath().startsWith("/pages/")) {
            return null;
        }
        String text = Store.content("pages/" + uri.getPath().substring("/pages/".length()));
        if (text == null) {
            return null;
        }
        String[] lines = text.trim().split("\n+", 3);
        return "<html><head><title>" + lines[0].trim() + "</title><meta name=\"description\" content=\""
                + (lines.length > 1 ? lines[1].trim().replace("\"", "'") : "") + "\"></head></html>";
    }

    static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                byte[] bytes = in.readNBytes(512 * 1024);
                return new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The content of a meta tag named (property or name) as asked. */
    static String meta(String html, String name) {
        Matcher tag = Pattern.compile("(?is)<meta\\s[^>]*>").matcher(html);
        while (tag.find()) {
            String t = tag.group();
            Matcher key = Pattern.compile("(?is)(?:property|name)\\s*=\\s*[\"']" + Pattern.quote(name) + "[\"']").matcher(t);
            Matcher value = Pattern.compile("(?is)content\\s*=\\s*[\"']([^\"']*)[\"']").matcher(t);
            if (key.find() && value.find()) {
                return value.group(1).trim();
            }
        }
        return null;
    }

    static int intOrZero(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps an uploaded image (the request body, of its Content-Type) and answers its https address on this
     * machine (UrlUtils.fixImageUrlSchema takes a full address, while it reads "//host:port/..." as scheme "//host").
     */
    static Response uploadImage(Request r) throws Exception {
        String type = r.header("Content-Type");
        if (type == null || !type.toLowerCase(Locale.US).startsWith("image/") || r.body.length == 0) {
            throw new Refused(400, "An image is required");
        }
        long id = r.store.nextId(IMAGES);
        r.store.put(IMAGES, "Id", new JSONObject().put("Id", id).put("Type", type)
                .put("Tags", r.header("x-amz-tagging") == null ? "" : r.header("x-amz-tagging"))
                .put("Data", java.util.Base64.getEncoder().encodeToString(r.body)));
        // In this stub the uploaded bytes are kept as Base64 in the local store, and the answer is
        // an address on this machine's TLS port. The real image service keeps uploads on its own
        // remote host.
        return Response.json(200, new JSONObject().put("Message", "Success")
                .put("Url", "https://127.0.0.1:" + BackendServer.TLS_PORT + "/images/u/" + id));
    }

    static Response uploadedImage(Request r) throws Exception {
        JSONObject image = r.store.find(IMAGES, "Id", r.group(1));
        if (image == null) {
            throw new Refused(404, "No such image");
        }
        return Response.bytes(200, image.getString("Type"), java.util.Base64.getDecoder().decode(image.getString("Data")));
    }

    /**
     * A private image of the signed-in caller: its id and the upload location. The bytes go to the
     * image service (POST /images/image), whose upload names that location in its x-amz-tagging
     * (wte-user-id).
     */
    static Response newPrivateImage(Request r) throws Exception {
        JSONObject user = me(r);
        String id = "private-" + r.store.nextId(PRIVATE_IMAGES);
        // In this stub the upload location is on this machine's plain-HTTP port. The real service
        // names an upload location on its own remote host.
        String uploadUrl = "http://127.0.0.1:" + BackendServer.PORT + "/images/private/" + id;
        r.store.put(PRIVATE_IMAGES, "ImageId", new JSONObject().put("ImageId", id).put("Owner", uid(user))
                .put("UploadUrl", uploadUrl).put("Date", now()));
        return Response.json(200, new JSONObject().put("image_id", id).put("upload_url", uploadUrl));
    }

    /** Deletes one of the caller's private images, with the bytes uploaded for it. */
    static Response deletePrivateImage(Request r) throws Exception {
        JSONObject user = me(r);
        JSONObject image = r.store.find(PRIVATE_IMAGES, "ImageId", r.group(1));
        if (image == null) {
            throw new Refused(404, "No such image");
        }
        if (!uid(user).equals(image.getString("Owner"))) {
            throw new Refused(403, "Not your image");
        }
        r.store.remove(PRIVATE_IMAGES, "ImageId", r.group(1));
        String uploadUrl = image.getString("UploadUrl");
        JSONArray uploads = r.store.list(IMAGES);
        for (int i = uploads.length() - 1; i >= 0; i--) {
            JSONObject upload = uploads.getJSONObject(i);
            if (uploadUrl.equals(taggedUser(upload.optString("Tags")))) {
                r.store.remove(IMAGES, "Id", upload.get("Id"));
            }
        }
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    /** The wte-user-id of an upload's x-amz-tagging query, decoded; null when absent. */
    static String taggedUser(String tags) throws java.io.UnsupportedEncodingException {
        for (String pair : tags.split("&")) {
            if (pair.startsWith("wte-user-id=")) {
                return java.net.URLDecoder.decode(pair.substring("wte-user-id=".length()), "UTF-8");
            }
        }
        return null;
    }

    /** A report that a group leader sends on to the moderators. */
    static Response escalate(Request r) throws Exception {
        JSONObject body = r.json();
        if (body.optString("Reason").trim().isEmpty()) {
            throw new Refused(400, "Reason is required");
        }
        r.store.put(VIOLATIONS, "ReportId", new JSONObject().put("ReportId", r.group(1))
                .put("Reason", body.getString("Reason")).put("ModeratorId", body.opt("ModeratorId"))
                .put("Client", body.optString("ClientFriendlyName")).put("Date", now()));
        return Response.json(200, new JSONObject().put("Message", "Success"));
    }

    // ---- search helpers

    static String query(Request r) throws Refused {
        String q = r.query.get("q");
        if (q == null || q.trim().isEmpty()) {
            throw new Refused(400, "q is required");
        }
        return q.trim();
    }

    static boolean matches(String text, String q) {
        String lower = text.toLowerCase(Locale.US);
        for (String w : q.toLowerCase(Locale.US).split("\\s+")) {
            if (!lower.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The query to search with: q itself, or, when nothing matches q and forceQuery isn't set, q
     * with each unknown word replaced by a known word one letter off.
     */
    static String correctQuery(Request r, String q, List<String> texts) {
        for (String text : texts) {
            if (matches(text, q) || Boolean.parseBoolean(r.query.get("forceQuery"))) {
                return q;
            }
        }
        Set<String> known = new LinkedHashSet<>();
        for (String text : texts) {
            for (String w : text.toLowerCase(Locale.US).split("[^a-z0-9']+")) {
                known.add(w);
            }
        }
        StringBuilder fixed = new StringBuilder();
        for (String w : q.toLowerCase(Locale.US).split("\\s+")) {
            String use = w;
            if (!known.contains(w)) {
                for (String k : known) {
                    if (oneOff(w, k)) {
                        use = k;
                        break;
                    }
                }
            }
            fixed.append(fixed.length() == 0 ? "" : " ").append(use);
        }
        return fixed.toString().equals(q.toLowerCase(Locale.US)) ? q : fixed.toString();
    }

    /** Whether a becomes b by changing, adding or removing one letter. */
    static boolean oneOff(String a, String b) {
        if (Math.abs(a.length() - b.length()) > 1 || a.equals(b) || a.length() < 3) {
            return false;
        }
        int i = 0;
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return a.length() == b.length() ? a.substring(i + 1).equals(b.substring(i + 1))
                : a.length() > b.length() ? a.substring(i + 1).equals(b.substring(i)) : a.substring(i).equals(b.substring(i + 1));
    }

    static Response searchAnswer(Request r, String q, String used, JSONArray result, JSONArray defaults) throws JSONException {
        JSONObject answer = new JSONObject().put("Result", result)
                .put("QueryOverride", used.equals(q) ? JSONObject.NULL : used);
        if (defaults != null) {
            answer.put("DefaultResult", defaults);
        }
        return Response.json(200, answer);
    }

    // ---- small helpers

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    /** One page of a list (pageNumber 1-based, pageSize; no pageSize: all of it, 0: none). */
    static <T> List<T> page(Request r, List<T> list) {
        if (r.query.get("pageSize") == null) {
            return list;
        }
        int size = Math.max(0, intParam(r, "pageSize", 20));
        int number = Math.max(1, intParam(r, "pageNumber", 1));
        int from = Math.min(list.size(), (number - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    static int intParam(Request r, String name, int fallback) {
        try {
            String v = r.query.get(name);
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double doubleParam(Request r, String name) {
        try {
            String v = r.query.get(name);
            double d = v == null ? Double.NaN : Double.parseDouble(v);
            // The app sends Double.MIN_VALUE for "no location".
            return d == Double.MIN_VALUE ? Double.NaN : d;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static SimpleDateFormat dates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String now() {
        return dates().format(new Date());
    }

    static long time(String date) {
        try {
            return date == null || date.isEmpty() ? 0 : dates().parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
