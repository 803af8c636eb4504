/*
 * Part of the backend stand-in (see BackendServer): the content endpoints of the services host
 * (daily feeds, articles, article lists, search and trending keywords, link-list widgets). What
 * they serve comes from the content files under stubs/backend/data/content: feed.json (the feed
 * entries, each with the modes and weeks that it is for), articles/*.json (one CMS article each,
 * found by its MaskUrl), authors.json (the authors' and medical reviewers' pages), linklists.json,
 * keywords.json and surveys.json; a caller can add more files
 * there. The searches that users make are kept in the store (trending keywords come from them), and
 * so are the answers to surveys and polls (their rollups count them).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentHandlers {

    private static final String S = "/services/";

    private ContentHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("GET", S + "ContentFeed/api/V2/DailyFeed", ContentHandlers::dailyFeed);
        server.route("GET", S + "ContentFeed/api/V1/DailyFeed", ContentHandlers::dailyFeedV1);
        server.route("GET", S + "CMSContent/api/v1/content", ContentHandlers::article);
        server.route("GET", S + "CMSContent/api/v1/(authors|reviewers)/([^/]+)", ContentHandlers::contributor);
        server.route("GET", S + "CMSContent/api/v1/search/contents", ContentHandlers::search);
        server.route("GET", S + "CMSContent/api/v1/pagelist/filtered", ContentHandlers::pageList);
        server.route("GET", S + "CMSContent/api/v1/widgets/global", ContentHandlers::linkLists);
        server.route("GET", S + "Search/api/v1/keywords", ContentHandlers::keywords);
        server.route("GET", "/surveys/week/([0-9]+)", UserHandlers.api(ContentHandlers::weekSurveys));
        server.route("GET", "/surveys/([0-9]+)", ContentHandlers::survey);
        server.route("POST", "/surveys/([0-9]+)/responses", UserHandlers.api(ContentHandlers::saveResponses));
    }

    // ---- daily feed

    /**
     * The entries of feed.json for the mode and week asked, in file order, without the selection
     * keys (Modes, Weeks). An unknown mode or a week outside every entry's range gives an empty
     * list; a missing or non-numeric week is a bad request.
     */
    static Response dailyFeed(Request request) throws Exception {
        String mode = request.query.get("mode");
        int week = intParam(request, "week");
        if (mode == null || week == Integer.MIN_VALUE) {
            return Response.json(400, new JSONObject().put("Message", "mode and week are required"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject entry : feedEntries(mode, week)) {
            list.put(strip(entry));
        }
        return Response.json(200, new JSONObject().put("List", list));
    }

    /**
     * The older feed (pregnancy only): the same entries as the V2 feed for the pregnancy week, in
     * the V1 shape (Title, Description, Media with Url and MediaType, SortOrder, DatePublished).
     */
    static Response dailyFeedV1(Request request) throws Exception {
        int week = intParam(request, "pregnancyweek");
        if (week == Integer.MIN_VALUE) {
            return Response.json(200, new JSONObject().put("ResponseStatus", 0)
                    .put("Message", "pregnancyweek is required"));
        }
        JSONArray list = new JSONArray();
        int order = 0;
        for (JSONObject entry : feedEntries("pregnancy", week)) {
            JSONObject item = new JSONObject()
                    .put("Id", entry.optString("Id"))
                    .put("ContentType", entry.optString("ContentType", "Article"))
                    .put("Url", entry.optString("Url"))
                    .put("Title", entry.optString("Headline"))
                    .put("PromoTitle", entry.optString("PromoTitle"))
                    .put("PromoDeck", entry.optString("PromoDeck"))
                    .put("Description", entry.optString("PromoDeck"))
                    .put("IsSponsored", false)
                    .put("SortOrder", order++)
                    .put("DatePublished", entry.optString("DatePublished", "2024-01-01T00:00:00"));
            JSONArray media = new JSONArray();
            JSONArray from = entry.optJSONArray("Media");
            for (int i = 0; from != null && i < from.length(); i++) {
                JSONObject m = from.getJSONObject(i);
                media.put(new JSONObject().put("Url", m.optString("Url")).put("MediaType", m.optString("MediaType")));
            }
            item.put("Media", media);
            list.put(item);
        }
        return Response.json(200, new JSONObject().put("ResponseStatus", 1).put("Message", "OK")
                .put("Feed", new JSONObject().put("List", list)));
    }

    /** The entries of feed.json whose Modes hold mode (any case) and whose Weeks range holds week. */
    static List<JSONObject> feedEntries(String mode, int week) throws IOException, JSONException {
        List<JSONObject> result = new ArrayList<>();
        String text = Store.content("content/feed.json");
        if (text == null) {
            return result;
        }
        JSONArray entries = new JSONObject(text).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (hasMode(entry.optJSONArray("Modes"), mode) && inWeeks(entry.optJSONArray("Weeks"), week)) {
                result.add(withWeek(entry, week));
            }
        }
        return result;
    }

    private static boolean hasMode(JSONArray modes, String mode) {
        for (int i = 0; modes != null && i < modes.length(); i++) {
            if (modes.optString(i).equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return false;
    }

    /** Weeks is [first, last]; no Weeks means every week. */
    private static boolean inWeeks(JSONArray weeks, int week) {
        return weeks == null || (week >= weeks.optInt(0, Integer.MIN_VALUE) && week <= weeks.optInt(1, Integer.MAX_VALUE));
    }

    /** A copy of the entry with each "{week}" in its texts replaced by the week. */
    private static JSONObject withWeek(JSONObject entry, int week) throws JSONException {
        return new JSONObject(entry.toString().replace("{week}", String.valueOf(week)));
    }

    private static JSONObject strip(JSONObject entry) {
        entry.remove("Modes");
        entry.remove("Weeks");
        return entry;
    }

    // ---- articles

    /**
     * The article whose MaskUrl is the maskUrl asked ("~/path"; letter case and a trailing slash
     * don't count), without its selection keys; 404 when there is none.
     */
    static Response article(Request request) throws Exception {
        String maskUrl = request.query.get("maskUrl");
        if (maskUrl == null) {
            return Response.json(400, new JSONObject().put("Message", "maskUrl is required"));
        }
        String wanted = normalizeMask(maskUrl);
        for (JSONObject article : articles()) {
            String mask = normalizeMask(article.optString("MaskUrl"));
            if (mask.equals(wanted)) {
                return Response.json(200, article);
            }
            // A MaskUrl with {week} stands for one article a week: week-{week} matches week-12,
            // and each {week} in the article becomes 12.
            if (mask.contains("{week}")) {
                Matcher m = Pattern.compile(Pattern.quote(mask).replace("{week}", "\\E([0-9]{1,2})\\Q")).matcher(wanted);
                if (m.matches()) {
                    return Response.json(200, withWeek(article, Integer.parseInt(m.group(1))));
                }
            }
        }
        return Response.json(404, new JSONObject().put("Message", "No content at " + maskUrl));
    }

    // ---- authors and reviewers

    /**
     * The author (authors path) or medical reviewer (reviewers path) of authors.json with the id
     * asked; 404 when there is none.
     */
    static Response contributor(Request request) throws Exception {
        boolean reviewer = "reviewers".equals(request.group(1));
        String id = request.group(2);
        File file = new File(new File(System.getProperty("backend.content", "stubs/backend/data"), "content"), "authors.json");
        JSONArray contributors = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < contributors.length(); i++) {
            JSONObject contributor = contributors.getJSONObject(i);
            if (id.equals(contributor.optString("Id")) && reviewer == contributor.optBoolean("IsReviewer")) {
                return Response.json(200, contributor);
            }
        }
        return Response.json(404, new JSONObject().put("Message", "No " + request.group(1) + " " + id));
    }

    static String normalizeMask(String mask) {
        String m = mask.trim().toLowerCase(Locale.US);
        if (m.startsWith("~")) {
            m = m.substring(1);
        }
        if (!m.startsWith("/")) {
            m = "/" + m;
        }
        while (m.length() > 1 && m.endsWith("/")) {
            m = m.substring(0, m.length() - 1);
        }
        return m;
    }

    /** The articles that stand for one page (no {week} template), for lists and search. */
    static List<JSONObject> pages() throws IOException, JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject article : articles()) {
            if (!article.optString("MaskUrl").contains("{week}")) {
                result.add(article);
            }
        }
        return result;
    }

    /** Every article file under content/articles, in name order. */
    static List<JSONObject> articles() throws IOException, JSONException {
        List<JSONObject> result = new ArrayList<>();
        File dir = new File(new File(System.getProperty("backend.content", "stubs/backend/data"), "content"), "articles");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File f : files) {
            result.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        return result;
    }

    /** The article's headline, as the CMS document keeps it. */
    private static JSONObject body(JSONObject article) {
        JSONObject content = article.optJSONObject("Content");
        JSONObject inner = content == null ? null : content.optJSONObject("Content");
        return inner == null ? new JSONObject() : inner;
    }

    /** A short form of an article for lists: page id, link, title, deck, image, category. */
    static JSONObject summary(JSONObject article) throws JSONException {
        JSONObject body = body(article);
        JSONArray images = article.optJSONArray("Images");
        String image = images != null && images.length() > 0 ? images.getJSONObject(0).optString("Url") : "";
        JSONObject category = article.optJSONObject("Category");
        return new JSONObject()
                .put("PageId", article.optString("PageId"))
                .put("Id", article.optString("Id"))
                .put("ArticleUrl", article.optString("MaskUrl"))
                .put("Url", article.optString("MaskUrl"))
                .put("Title", body.optString("Headline"))
                .put("Deck", body.optString("Deck"))
                .put("Image", image.isEmpty() ? JSONObject.NULL : new JSONObject().put("Url", image).put("Name", "Primary"))
                .put("ImageUrl", image)
                .put("HasVideo", article.optJSONArray("Videos") != null && article.optJSONArray("Videos").length() > 0)
                .put("Category", category == null ? "" : category.optString("Name"))
                .put("ContentIdentifiers", article.optJSONArray("ContentIdentifiers") == null
                        ? new JSONArray() : article.optJSONArray("ContentIdentifiers"));
    }

    /**
     * Articles whose headline, deck or body holds every word of q (any case), a page of them
     * (page, 1-based, and pageSize, 10 by default). Each search is counted in the store for the
     * trending keywords. No match gives the default content: the first articles.
     */
    static Response search(Request request) throws Exception {
        String q = request.query.get("q");
        if (q == null || q.trim().isEmpty()) {
            return Response.json(400, new JSONObject().put("Message", "q is required"));
        }
        int page = Math.max(1, intParam(request, "page", 1));
        int pageSize = Math.max(1, intParam(request, "pageSize", 10));
        countSearch(request.store, q);
        String[] words = q.trim().toLowerCase(Locale.US).split("\\s+");
        List<JSONObject> all = pages();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject article : all) {
            JSONObject body = body(article);
            String text = (body.optString("Headline") + " " + body.optString("Deck") + " "
                    + body.optString("Body")).toLowerCase(Locale.US);
            boolean match = true;
            for (String w : words) {
                match &= text.contains(w);
            }
            if (match) {
                hits.add(article);
            }
        }
        JSONObject result = new JSONObject();
        if (hits.isEmpty()) {
            JSONArray defaults = new JSONArray();
            for (int i = 0; i < Math.min(pageSize, all.size()); i++) {
                defaults.put(summary(all.get(i)));
            }
            result.put("Content", new JSONObject().put("Items", new JSONArray()).put("Total", 0));
            result.put("DefaultContent", defaults);
        } else {
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(hits.size(), page * pageSize); i++) {
                items.put(summary(hits.get(i)));
            }
            result.put("Content", new JSONObject().put("Items", items).put("Total", hits.size()));
        }
        return Response.json(200, result);
    }

    private static void countSearch(Store store, String q) throws JSONException {
        String key = q.trim().toLowerCase(Locale.US);
        JSONObject record = store.find("searches", "query", key);
        long count = record == null ? 0 : record.optLong("count");
        store.put("searches", "query", new JSONObject().put("query", key).put("count", count + 1));
    }

    /**
     * The searches made most often (most first, at most count, 10 by default), then the keywords
     * of keywords.json that are not among them.
     */
    static Response keywords(Request request) throws Exception {
        int count = Math.max(1, intParam(request, "count", 10));
        List<JSONObject> searches = new ArrayList<>();
        JSONArray stored = request.store.list("searches");
        for (int i = 0; i < stored.length(); i++) {
            searches.add(stored.getJSONObject(i));
        }
        searches.sort((a, b) -> Long.compare(b.optLong("count"), a.optLong("count")));
        Set<String> words = new LinkedHashSet<>();
        for (JSONObject s : searches) {
            words.add(s.optString("query"));
        }
        String text = Store.content("content/keywords.json");
        JSONArray defaults = text == null ? new JSONArray() : new JSONObject(text).optJSONArray("Keywords");
        for (int i = 0; defaults != null && i < defaults.length(); i++) {
            if (!words.contains(defaults.getString(i).toLowerCase(Locale.US))) {
                words.add(defaults.getString(i));
            }
        }
        JSONArray result = new JSONArray();
        for (String w : words) {
            if (result.length() == count) {
                break;
            }
            result.put(new JSONObject().put("Keyword", w));
        }
        return Response.json(200, result);
    }

    /** Articles of a category (and subcategory, when asked), any case. */
    static Response pageList(Request request) throws Exception {
        String category = request.query.get("category");
        String subcategory = request.query.get("subcategory");
        JSONArray list = new JSONArray();
        for (JSONObject article : pages()) {
            JSONObject c = article.optJSONObject("Category");
            JSONObject sub = article.optJSONObject("Subcategory");
            if ((category == null || (c != null && category.equalsIgnoreCase(c.optString("Name"))))
                    && (subcategory == null || (sub != null && subcategory.equalsIgnoreCase(sub.optString("Name"))))) {
                list.put(summary(article));
            }
        }
        return Response.json(200, new JSONObject().put("Articles", list));
    }

    /** The link lists of linklists.json whose LinkListID is among linkListIds, in that order. */
    static Response linkLists(Request request) throws Exception {
        String ids = request.query.get("linkListIds");
        JSONArray result = new JSONArray();
        String text = Store.content("content/linklists.json");
        if (ids != null && text != null) {
            JSONArray all = new JSONObject(text).getJSONArray("LinkListWidgets");
            for (String id : ids.split(",")) {
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("LinkListID").equals(id.trim())) {
                        result.put(all.getJSONObject(i));
                    }
                }
            }
        }
        return Response.json(200, new JSONObject().put("LinkListWidgets", result));
    }

    // ---- surveys and polls

    /** The surveys of surveys.json, each with the weeks that it is for. */
    static JSONArray surveys() throws IOException, JSONException {
        String text = Store.content("content/surveys.json");
        return text == null ? new JSONArray() : new JSONObject(text).getJSONArray("Surveys");
    }

    static JSONObject findSurvey(long id) throws IOException, JSONException {
        JSONArray all = surveys();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("Id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Who answers: the signed-in user of the token the app sends (x-wte-auth), else "anonymous". */
    private static String respondent(Request request) throws Exception {
        String token = request.header(UserHandlers.TOKEN_HEADER);
        return token == null || token.isEmpty() ? "anonymous" : UserHandlers.tokenUser(request.store, token, false).getString("UserId");
    }

    /**
     * The surveys for a week, each "complete" when this user has answered it and "incomplete"
     * otherwise.
     */
    static Response weekSurveys(Request request) throws Exception {
        int week = Integer.parseInt(request.group(1));
        String user = respondent(request);
        JSONArray result = new JSONArray();
        JSONArray all = surveys();
        for (int i = 0; i < all.length(); i++) {
            JSONObject survey = all.getJSONObject(i);
            if (!inWeeks(survey.optJSONArray("Weeks"), week)) {
                continue;
            }
            boolean done = request.store.find("surveyResponses", "key", survey.optLong("Id") + "/" + user) != null;
            result.put(new JSONObject().put("Id", survey.optLong("Id"))
                    .put("Status", done ? "complete" : "incomplete")
                    .put("DisplayCap", survey.optInt("DisplayCap", -1)));
        }
        return Response.json(200, new JSONObject().put("Surveys", result));
    }

    /**
     * A survey with its rollups: for each question, how many answered it and how many chose each
     * answer, from the responses stored.
     */
    static Response survey(Request request) throws Exception {
        JSONObject survey = findSurvey(Long.parseLong(request.group(1)));
        if (survey == null) {
            return Response.json(404, new JSONObject().put("Error", "SurveyNotFound"));
        }
        JSONObject doc = new JSONObject(survey.toString());
        doc.remove("Weeks");
        return Response.json(200, new JSONObject().put("Survey", doc).put("Rollups", rollups(request.store, survey)));
    }

    static JSONObject rollups(Store store, JSONObject survey) throws JSONException {
        long id = survey.optLong("Id");
        JSONArray responses = store.list("surveyResponses");
        JSONArray counts = new JSONArray();
        JSONArray questions = survey.optJSONArray("Questions");
        for (int q = 0; questions != null && q < questions.length(); q++) {
            JSONObject question = questions.getJSONObject(q);
            long questionId = question.optLong("Id");
            int respondents = 0;
            java.util.Map<Long, Integer> byAnswer = new java.util.LinkedHashMap<>();
            JSONArray answers = question.optJSONArray("Answers");
            for (int a = 0; answers != null && a < answers.length(); a++) {
                byAnswer.put(answers.getJSONObject(a).optLong("Id"), 0);
            }
            for (int r = 0; r < responses.length(); r++) {
                JSONObject response = responses.getJSONObject(r);
                if (response.optLong("surveyId") != id) {
                    continue;
                }
                JSONArray answered = response.getJSONObject("body").optJSONArray("Questions");
                for (int x = 0; answered != null && x < answered.length(); x++) {
                    JSONObject aq = answered.getJSONObject(x);
                    if (aq.optLong("QuestionId") != questionId) {
                        continue;
                    }
                    respondents++;
                    JSONArray chosen = aq.optJSONArray("Responses");
                    for (int c = 0; chosen != null && c < chosen.length(); c++) {
                        long answerId = chosen.getJSONObject(c).optLong("AnswerId");
                        if (byAnswer.containsKey(answerId)) {
                            byAnswer.put(answerId, byAnswer.get(answerId) + 1);
                        }
                    }
                }
            }
            JSONArray perAnswer = new JSONArray();
            for (java.util.Map.Entry<Long, Integer> e : byAnswer.entrySet()) {
                perAnswer.put(new JSONObject().put("AnswerId", e.getKey()).put("Count", e.getValue()));
            }
            counts.put(new JSONObject().put("QuestionId", questionId).put("Respondents", respondents)
                    .put("Responses", perAnswer));
        }
        return new JSONObject().put("Counts", counts);
    }

    /**
     * Keeps a user's answers (a later answer replaces the earlier one) and gives back the ad
     * targeting that the chosen answers carry. An answer that the survey doesn't have is a bad
     * request.
     */
    static Response saveResponses(Request request) throws Exception {
        long id = Long.parseLong(request.group(1));
        JSONObject survey = findSurvey(id);
        if (survey == null) {
            return Response.json(404, new JSONObject().put("Error", "SurveyNotFound"));
        }
        JSONObject body = request.json();
        JSONObject targeting = new JSONObject();
        JSONArray answered = body.optJSONArray("Questions");
        JSONArray questions = survey.optJSONArray("Questions");
        for (int x = 0; answered != null && x < answered.length(); x++) {
            JSONObject aq = answered.getJSONObject(x);
            JSONObject question = null;
            for (int q = 0; questions != null && q < questions.length(); q++) {
                if (questions.getJSONObject(q).optLong("Id") == aq.optLong("QuestionId")) {
                    question = questions.getJSONObject(q);
                }
            }
            if (question == null) {
                return Response.json(400, new JSONObject().put("Error", "UnknownQuestion").put("ErrorDetail", aq.optLong("QuestionId")));
            }
            JSONArray chosen = aq.optJSONArray("Responses");
            for (int c = 0; chosen != null && c < chosen.length(); c++) {
                long answerId = chosen.getJSONObject(c).optLong("AnswerId");
                JSONObject answer = null;
                JSONArray answers = question.optJSONArray("Answers");
                for (int a = 0; answers != null && a < answers.length(); a++) {
                    if (answers.getJSONObject(a).optLong("Id") == answerId) {
                        answer = answers.getJSONObject(a);
                    }
                }
                if (answer == null) {
                    return Response.json(400, new JSONObject().put("Error", "UnknownAnswer").put("ErrorDetail", answerId));
                }
                if (answer.has("AdTargetingKey")) {
                    targeting.put(answer.getString("AdTargetingKey"), answer.optString("AdTargetingValue"));
                }
            }
        }
        String user = respondent(request);
        request.store.put("surveyResponses", "key", new JSONObject().put("key", id + "/" + user)
                .put("surveyId", id).put("user", user).put("body", body));
        return Response.json(200, new JSONObject().put("AdTargetingParameters", targeting));
    }

    // ---- helpers

    private static int intParam(Request request, String name) {
        return intParam(request, name, Integer.MIN_VALUE);
    }

    private static int intParam(Request request, String name, int fallback) {
        String value = request.query.get(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
