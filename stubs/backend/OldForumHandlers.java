/*
 * Part of the backend stand-in (see BackendServer): the older program's hosts (com.qualalia), each
 * under its own prefix, as res/values/hosts_old.xml names them.
 *   /old/forum/       the forum site: the boards feed (forums/rss), each board's topics feed
 *                     (forums/NAME/rss) and each topic's posts feed (forums/NAME/topic/ID/rss), 20
 *                     entries a page (?page=N), and the services that post a topic
 *                     (forums/services/NAME) or a reply (forums/services/NAME/topic/ID).
 *   /old/auth/        sign-in (AuthenticationService/Auth.svc/login): the member's id as plain text.
 *   /old/member/      the member site: a join page whose form creates a member.
 *   /old/newsletter/  newsletter sign-up (newsletter/subscribe/LIST/EMAIL/duedate/MM-dd-yyyy/sourceid/N).
 * Feeds are Atom-like XML in the shapes ForumController parses; a post's text and author are HTML
 * escaped once more, as the program decodes them twice. Boards come from
 * data/old_forum_boards.json plus one group for each due month around today; members, topics, posts
 * and sign-ups are stored records.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class OldForumHandlers {

    static final int PAGE_SIZE = 20;
    static final int MAX_FAILED_LOGINS = 5;
    static final long LOCKOUT_MILLIS = 60 * 60 * 1000L;
    static final String[][] MONTH_FOLDERS = {
        {"1", "general", "General"}, {"2", "questions", "Questions"}, {"3", "birth-stories", "Birth stories"}};

    private OldForumHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("GET", "/old/forum/forums/rss", OldForumHandlers::boards);
        server.route("GET", "/old/forum/forums/([^/]+)/rss", OldForumHandlers::topics);
        server.route("GET", "/old/forum/forums/([^/]+)/topic/([^/]+)/rss", OldForumHandlers::posts);
        server.route("POST", "/old/forum/forums/services/([^/]+)", OldForumHandlers::newTopic);
        server.route("POST", "/old/forum/forums/services/([^/]+)/topic/([^/]+)", OldForumHandlers::reply);
        server.route("POST", "/old/auth/AuthenticationService/Auth\\.svc/login", OldForumHandlers::login);
        server.route("GET", "/old/member/?", r -> html(200, JOIN_PAGE));
        server.route("POST", "/old/member/join", OldForumHandlers::join);
        server.route("GET", "/old/newsletter/newsletter/subscribe/(\\d+)/([^/]+)/duedate/([^/]+)/sourceid/(\\d+)",
                OldForumHandlers::subscribe);
    }

    // ---- forum feeds

    /** All boards: those of the data file, then a group for each due month from 2 months ago to 10 ahead. */
    static List<JSONObject> allBoards() throws Exception {
        List<JSONObject> boards = new ArrayList<>();
        String data = Store.content("old_forum_boards.json");
        JSONArray listed = data == null ? new JSONArray() : new JSONArray(data);
        for (int i = 0; i < listed.length(); i++) {
            boards.add(listed.getJSONObject(i));
        }
        Calendar month = Calendar.getInstance(Locale.US);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -2);
        for (int i = 0; i < 13; i++) {
            String name = new SimpleDateFormat("MMMM-yyyy", Locale.US).format(month.getTime()).toLowerCase(Locale.US);
            JSONArray folders = new JSONArray();
            for (String[] folder : MONTH_FOLDERS) {
                folders.put(new JSONArray(folder));
            }
            boards.add(new JSONObject().put("name", name)
                    .put("title", "Due in " + new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()))
                    .put("published", atom(month.getTimeInMillis()))
                    .put("folders", folders));
            month.add(Calendar.MONTH, 1);
        }
        return boards;
    }

    static JSONObject board(String name) throws Exception {
        for (JSONObject board : allBoards()) {
            if (board.getString("name").equals(name)) {
                return board;
            }
        }
        return null;
    }

    static Response boards(Request r) throws Exception {
        StringBuilder feed = feedStart("Boards");
        for (JSONObject board : allBoards()) {
            JSONArray folders = board.getJSONArray("folders");
            String[] ids = new String[folders.length()];
            String[] names = new String[folders.length()];
            String[] displayNames = new String[folders.length()];
            for (int i = 0; i < folders.length(); i++) {
                ids[i] = folders.getJSONArray(i).getString(0);
                names[i] = folders.getJSONArray(i).getString(1);
                displayNames[i] = folders.getJSONArray(i).getString(2);
            }
            feed.append("<entry>")
                .append(element("title", escape(board.getString("title"))))
                .append(element("folderids", String.join(",", ids)))
                .append(element("foldernames", String.join(",", names)))
                .append(element("folderdisplaynames", escape(String.join(",", displayNames))))
                .append(element("published", board.getString("published")))
                .append(link(forumSite(r) + "forums/" + board.getString("name") + "/rss"))
                .append("</entry>");
        }
        return feed(feed);
    }

    /** The board's topics, the one with the newest post first. */
    static Response topics(Request r) throws Exception {
        String forum = r.group(1);
        if (board(forum) == null) {
            return Response.text(404, "text/plain", "no such board: " + forum);
        }
        List<JSONObject> topics = records(r.store, "old_topics", "forum", forum);
        topics.sort((a, b) -> lastActivity(r.store, a) != lastActivity(r.store, b)
                ? Long.compare(lastActivity(r.store, b), lastActivity(r.store, a))
                : Long.compare(b.optLong("id"), a.optLong("id")));
        StringBuilder feed = feedStart(forum);
        for (JSONObject topic : page(topics, r)) {
            feed.append("<entry>")
                .append(element("title", escape(topic.getString("title"))))
                .append(element("published", atom(topic.getLong("created"))))
                .append(link(forumSite(r) + "forums/" + forum + "/topic/" + topic.getLong("id") + "/rss"))
                .append("</entry>");
        }
        return feed(feed);
    }

    /** The topic's posts, its opening post first. Text and names are HTML, escaped once more. */
    static Response posts(Request r) throws Exception {
        JSONObject topic = topic(r.store, r.group(1), r.group(2));
        if (topic == null) {
            return Response.text(404, "text/plain", "no such topic: " + r.group(2));
        }
        List<JSONObject> posts = records(r.store, "old_posts", "topic", topic.get("id"));
        posts.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
        StringBuilder feed = feedStart(topic.getString("title"));
        for (JSONObject post : page(posts, r)) {
            JSONObject member = r.store.find("old_members", "id", post.get("creator"));
            String name = member == null ? "" : member.getString("name");
            feed.append("<entry>")
                .append(element("description", escape(html(post.getString("content")))))
                .append(element("creator", String.valueOf(post.get("creator"))))
                .append(element("author", escape(html(name))))
                .append(element("forumid", topic.getString("forum")))
                .append(element("threadId", String.valueOf(topic.get("id"))))
                .append(element("messageId", String.valueOf(post.get("id"))))
                .append(element("published", atom(post.getLong("created"))))
                .append("</entry>");
        }
        return feed(feed);
    }

    // ---- forum services

    static Response newTopic(Request r) throws Exception {
        Map<String, String> form = r.form();
        JSONObject board = board(r.group(1));
        String title = form.getOrDefault("forums_topic[title]", "").trim();
        String content = form.getOrDefault("forums_topic[content]", "").trim();
        String folder = form.get("folder_name");
        if (board == null) {
            return failed("no such board");
        }
        if (title.isEmpty() || content.isEmpty()) {
            return failed("a topic needs a title and a text");
        }
        if (member(r.store, form.get("forums_topic[creator]")) == null) {
            return failed("only members can post");
        }
        if (folder != null && !hasFolder(board, folder)) {
            return failed("no such folder: " + folder);
        }
        long now = System.currentTimeMillis();
        long id = r.store.nextId("old_topics");
        r.store.put("old_topics", "id", new JSONObject().put("id", id).put("forum", board.getString("name"))
                .put("folder", folder == null ? "" : folder).put("title", title)
                .put("creator", form.get("forums_topic[creator]")).put("created", now));
        long postId = r.store.nextId("old_posts");
        r.store.put("old_posts", "id", new JSONObject().put("id", postId).put("topic", id)
                .put("creator", form.get("forums_topic[creator]")).put("parent", "").put("replied_to", "")
                .put("content", content).put("created", now)
                .put("device", form.getOrDefault("forums_topic[device_type_used]", "")));
        return Response.json(200, new JSONObject().put("success", true).put("topic_id", id).put("message_id", postId));
    }

    static Response reply(Request r) throws Exception {
        Map<String, String> form = r.form();
        JSONObject topic = topic(r.store, r.group(1), r.group(2));
        String content = form.getOrDefault("forums_response[content]", "").trim();
        String parent = form.getOrDefault("forums_response[parent_id]", "");
        if (topic == null) {
            return failed("no such topic");
        }
        if (content.isEmpty()) {
            return failed("a reply needs a text");
        }
        if (member(r.store, form.get("forums_response[creator]")) == null) {
            return failed("only members can post");
        }
        JSONObject parentPost = r.store.find("old_posts", "id", parent);
        if (parentPost == null || parentPost.getLong("topic") != topic.getLong("id")) {
            return failed("the post replied to is not in this topic");
        }
        long id = r.store.nextId("old_posts");
        r.store.put("old_posts", "id", new JSONObject().put("id", id).put("topic", topic.getLong("id"))
                .put("creator", form.get("forums_response[creator]")).put("parent", parent)
                .put("replied_to", form.getOrDefault("forums_response[replied_to]", ""))
                .put("content", content).put("created", System.currentTimeMillis())
                .put("device", form.getOrDefault("forums_response[device_type_used]", "")));
        return Response.json(200, new JSONObject().put("success", true).put("message_id", id));
    }

    // ---- sign-in, member site, newsletter

    /** The member's id; "0" for a wrong email or password; the service's messages for the rest. */
    static Response login(Request r) throws Exception {
        Map<String, String> form = r.form();
        String email = form.getOrDefault("email", "").trim().toLowerCase(Locale.US);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Response.text(200, "text/plain", "Invalid email format.");
        }
        JSONObject failures = r.store.find("old_login_failures", "email", email);
        long now = System.currentTimeMillis();
        if (failures != null && now - failures.getLong("first") > LOCKOUT_MILLIS) {
            r.store.remove("old_login_failures", "email", email);
            failures = null;
        }
        if (failures != null && failures.getInt("count") >= MAX_FAILED_LOGINS) {
            return Response.text(200, "text/plain", "Max login attempts exceeded.");
        }
        JSONObject member = r.store.find("old_members", "email", email);
        if (member == null || !member.getString("password").equals(hash(form.getOrDefault("password", "")))) {
            r.store.put("old_login_failures", "email", new JSONObject().put("email", email)
                    .put("first", failures == null ? now : failures.getLong("first"))
                    .put("count", failures == null ? 1 : failures.getInt("count") + 1));
            return Response.text(200, "text/plain", "0");
        }
        r.store.remove("old_login_failures", "email", email);
        return Response.text(200, "text/plain", String.valueOf(member.get("id")));
    }

    static final String JOIN_PAGE = "<html><body><h2>Join the groups</h2>"
            + "<form method=\"post\" action=\"/old/member/join\">"
            + "<p>Email <input name=\"email\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
            + "<p>Screen name <input name=\"name\"></p><p><input type=\"submit\" value=\"Join\"></p>"
            + "</form></body></html>";

    static Response join(Request r) throws Exception {
        Map<String, String> form = r.form();
        String email = form.getOrDefault("email", "").trim().toLowerCase(Locale.US);
        String password = form.getOrDefault("password", "");
        String name = form.getOrDefault("name", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty() || name.isEmpty()) {
            return html(400, "<html><body><p>Please give an email address, a password and a screen name.</p></body></html>");
        }
        if (r.store.find("old_members", "email", email) != null) {
            return html(409, "<html><body><p>That email address is already a member.</p></body></html>");
        }
        long id = r.store.nextId("old_members");
        r.store.put("old_members", "id", new JSONObject().put("id", id).put("email", email)
                .put("password", hash(password)).put("name", name));
        return html(200, "<html><body><p>Welcome, " + escape(name) + ". You can now sign in.</p></body></html>");
    }

    static Response subscribe(Request r) throws Exception {
        String email = r.group(2).trim().toLowerCase(Locale.US);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        format.setLenient(false);
        Date dueDate;
        try {
            dueDate = format.parse(r.group(3));
        } catch (ParseException e) {
            return Response.text(400, "text/plain", "bad due date: " + r.group(3));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Response.text(400, "text/plain", "bad email address: " + email);
        }
        r.store.put("old_newsletter", "email", new JSONObject().put("email", email).put("list", r.group(1))
                .put("due_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dueDate))
                .put("source", r.group(4)).put("subscribed", System.currentTimeMillis()));
        return Response.text(200, "text/plain", "subscribed " + email);
    }

    // ---- helpers

    static String forumSite(Request r) {
        String host = r.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + BackendServer.PORT) + "/old/forum/";
    }

    static JSONObject member(Store store, String id) {
        return id == null || id.isEmpty() ? null : store.find("old_members", "id", id);
    }

    static JSONObject topic(Store store, String forum, String id) throws Exception {
        JSONObject topic = store.find("old_topics", "id", id);
        return topic != null && topic.getString("forum").equals(forum) ? topic : null;
    }

    static boolean hasFolder(JSONObject board, String folder) throws Exception {
        JSONArray folders = board.getJSONArray("folders");
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONArray(i).getString(1).equals(folder)) {
                return true;
            }
        }
        return false;
    }

    static long lastActivity(Store store, JSONObject topic) {
        long last = topic.optLong("created");
        for (JSONObject post : records(store, "old_posts", "topic", topic.opt("id"))) {
            last = Math.max(last, post.optLong("created"));
        }
        return last;
    }

    static List<JSONObject> records(Store store, String collection, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store) {
            JSONArray list = store.list(collection);
            for (int i = 0; i < list.length(); i++) {
                JSONObject record = list.optJSONObject(i);
                if (record != null && String.valueOf(value).equals(String.valueOf(record.opt(field)))) {
                    out.add(record);
                }
            }
        }
        return out;
    }

    /** The entries of page ?page=N (1 when absent or not a number). */
    static <T> List<T> page(List<T> all, Request r) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static StringBuilder feedStart(String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">")
                .append(element("title", escape(title)));
    }

    static Response feed(StringBuilder feed) {
        return Response.text(200, "application/atom+xml; charset=utf-8", feed.append("</feed>").toString());
    }

    static String element(String name, String text) {
        return "<" + name + ">" + text + "</" + name + ">";
    }

    static String link(String href) {
        return "<link rel=\"alternate\" type=\"application/atom+xml\" href=\"" + href + "\"/>";
    }

    static String atom(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * A post's plain text as the HTML that the feed carries, with &#38; for "&": the program reads
     * the feed's text with every "amp;" turned into "&", so an escaped "&amp;" would not survive.
     */
    static String html(String text) {
        return text.replace("&", "&#38;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "\n").replace("\n", "<br/>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Response html(int status, String page) {
        return Response.text(status, "text/html; charset=utf-8", page);
    }

    static Response failed(String error) throws Exception {
        return Response.json(200, new JSONObject().put("success", false).put("error", error));
    }

    static String hash(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
