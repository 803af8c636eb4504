/*
 * Part of the backend stand-in (see BackendServer): the ads and commerce endpoints.
 * - GraphQL on offers_api_url (/graphql/): Offers, PingOffers, SubmitLeadGenOffer, DailyDeals,
 *   PregnancyRecap, PregnancyRecapContentAvailability. The offers, deals and recap cards are content
 *   files (data/commerce/*.json); each query picks the records that its variables select and answers
 *   with the fields that its selection set (fragments included) names. Lead-gen submissions are
 *   checked against the offer's required fields and consents and stored.
 * - Lead-gen on the first partner host: a token (GetToken), then a sign-up (ExecuteCommand) that
 *   must carry an issued token and an e-mail; newsletter sign-up on the second partner host.
 * - Insurance on the health-data host: the insurers (data/commerce/insurers.json), a token, the
 *   user's health profile (stored, answered with the insurer's code), the code of a user.
 * - Geo-IP: "state,country" of the caller's address (data/commerce/geoip.txt).
 * - Registry summary: the stored registry of a pregnancy (vendors, linked registries, checklist).
 * - Recommended products: the weekly product lists (data/commerce/products.json).
 * - Contextual segments of a page (/zdcore/?url=): its article's content identifiers and the
 *   site's keywords found in its path.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Unlike a GraphQL server, which rejects a query that names an unknown root field before running
 * it, this one answers each root field outside its switch with null and a "Cannot query field"
 * error, and still answers the fields it knows.
 */
public final class AdsCommerceHandlers {

    private AdsCommerceHandlers() {
    }

    public static void register(BackendServer server) {
        server.route("POST", "/graphql/?", AdsCommerceHandlers::graphql);
        server.route("GET", "/partner1/ExternalServicesGateway/TokenGatewayServices.svc/GetToken", AdsCommerceHandlers::leadGenToken);
        server.route("POST", "/partner1/ExternalServicesGateway/TokenGatewayServices.svc/ExecuteCommand", AdsCommerceHandlers::leadGen);
        server.route("*", "/partner2/newsletter/subscribe/([0-9]+)/([^/]+)/duedate/([^/]+)/sourceid/([0-9]+)", AdsCommerceHandlers::newsletter);
        server.route("GET", "/health/UserHealthProfileService/api/v1/payors", AdsCommerceHandlers::insurers);
        server.route("GET", "/health/UserHealthProfileService/api/v1/token", AdsCommerceHandlers::healthToken);
        server.route("POST", "/health/UserHealthProfileService/api/v1/userhealthprofile", AdsCommerceHandlers::healthProfile);
        server.route("GET", "/health/UserHealthProfileService/api/v1/insurancecode", AdsCommerceHandlers::insuranceCode);
        server.route("GET", "/geo/?", AdsCommerceHandlers::geo);
        server.route("GET", "/registry/registryinfo/summary", AdsCommerceHandlers::registrySummary);
        server.route("GET", "/services/partners/amazon/v1/products/(default|week[0-9]+)", AdsCommerceHandlers::products);
        server.route("GET", "/zdcore/?", AdsCommerceHandlers::contextSegments);
    }

    // ---- GraphQL ----

    private static Response graphql(Request request) throws Exception {
        JSONObject body = request.json();
        String query = body.optString("query", "");
        JSONObject variables = body.optJSONObject("variables");
        if (variables == null) {
            variables = new JSONObject();
        }
        GraphQl document;
        try {
            document = GraphQl.parse(query);
        } catch (IllegalArgumentException e) {
            return graphqlError("Syntax error: " + e.getMessage());
        }
        JSONObject data = new JSONObject();
        List<String> errors = new ArrayList<>();
        // Only the Field items of the operation are walked, since cast drops fragment spreads at
        // the root level; in GraphQL a spread there adds the fragment's fields to the answer.
        for (GraphQl.Field field : document.operation) {
            Object value;
            switch (field.name) {
                case "leadGenOffers":
                    value = offers("LeadGenOffersQueryResult", variables.optJSONObject(field.variable("input")));
                    break;
                case "bountyOffers":
                    value = offers("BountyOffersQueryResult", variables.optJSONObject(field.variable("input")));
                    break;
                case "leadGenOffer":
                    value = submitLeadGen(request.store, variables.optJSONArray(field.variable("input")), errors);
                    break;
                case "activeDeals":
                    // field.variable reads an argument only when it is written as a $variable; for
                    // a literal such as limit: 5 it reads the variable named like the argument
                    // ("limit") instead, where GraphQL would use the literal 5.
                    value = deals(variables.opt(field.variable("limit")));
                    break;
                case "recaps":
                    value = recaps(field, variables);
                    if (((JSONObject) value).getJSONArray("recaps").length() == 0) {
                        // a period with no cards: the field is null and the error names its code
                        errors.add("CONTENT_NOT_AVAILABLE");
                        value = JSONObject.NULL;
                    }
                    break;
                default:
                    errors.add("Cannot query field \"" + field.name + "\"");
                    value = JSONObject.NULL;
                    break;
            }
            // A root field written without a selection set gets its whole record, where GraphQL
            // requires a selection on an object-typed field and rejects the query.
            data.put(field.alias, document.project(value, field.selection));
        }
        JSONObject answer = new JSONObject().put("data", data);
        if (!errors.isEmpty()) {
            JSONArray list = new JSONArray();
            for (String message : errors) {
                JSONObject error = new JSONObject().put("message", message);
                if (message.equals("CONTENT_NOT_AVAILABLE")) {
                    error.put("extensions", new JSONObject().put("code", message));
                }
                list.put(error);
            }
            answer.put("errors", list);
        }
        return Response.json(200, answer);
    }

    private static Response graphqlError(String message) throws JSONException {
        return Response.json(400, new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("message", message))));
    }

    private static JSONArray content(String name) throws IOException, JSONException {
        String text = Store.content("commerce/" + name);
        return text == null ? new JSONArray() : new JSONArray(text);
    }

    /**
     * The offers of a type that the input selects: the same client, brand and placement (an offer
     * that names none takes any), the user's country, a due date in the offer's week range (trying to
     * conceive counts only where the offer allows it), a version the app supports. Preview offers go
     * along, marked, for the app to show or not. Sorted by sortOrder.
     */
    private static JSONArray offers(String type, JSONObject input) throws Exception {
        JSONArray result = new JSONArray();
        if (input == null) {
            return result;
        }
        boolean ttc = input.optBoolean("ttcFlag", false);
        int week = pregnancyWeek(input.optString("dueDate", ""));
        List<JSONObject> picked = new ArrayList<>();
        JSONArray all = content("offers.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject offer = all.getJSONObject(i);
            if (!type.equals(offer.optString("__typename"))
                    || !matches(offer, "client", input.optString("client", null))
                    || !matches(offer, "offerBrand", input.optString("offerBrand", null))
                    || !matches(offer, "offerPlacement", input.optString("offerPlacement", null))
                    || !matches(offer, "geoLocale", input.optString("geoLocale", null))
                    || offer.optInt("version", 1) > input.optInt("maxSupportedVersion", 2)) {
                continue;
            }
            if (ttc ? !offer.optBoolean("ttc", false)
                    : week < offer.optInt("minWeek", 0) || week > offer.optInt("maxWeek", 42)) {
                continue;
            }
            picked.add(offer);
        }
        picked.sort((a, b) -> Integer.compare(a.optInt("sortOrder"), b.optInt("sortOrder")));
        for (JSONObject offer : picked) {
            result.put(offer);
        }
        return result;
    }

    /** An offer field that is absent or empty takes any value; else it equals the value, case aside. */
    private static boolean matches(JSONObject offer, String field, String value) {
        String wanted = offer.optString(field, "");
        return wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    /** The pregnancy week on this day of a due date "yyyy-MM-dd" (40 at the due date), -1 if none. */
    static int pregnancyWeek(String dueDate) {
        if (dueDate == null || dueDate.isEmpty()) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long days = (format.parse(dueDate.length() > 10 ? dueDate.substring(0, 10) : dueDate).getTime()
                    - System.currentTimeMillis()) / 86400000L;
            return 40 - (int) Math.ceil(days / 7.0);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Stores each lead-gen submission after checking it: the offer exists and is a lead-gen offer,
     * the user has an e-mail, each required custom field has a value and each required consent is
     * given. A failed check fails the whole mutation with the offer's own error message. The answer
     * is a list with one result for each input, as the mutation's input is a list.
     */
    private static JSONArray submitLeadGen(Store store, JSONArray inputs, List<String> errors) throws Exception {
        if (inputs == null || inputs.length() == 0) {
            errors.add("Variable \"input\" of required type \"[LeadGenOfferMutationInput!]!\" was not provided.");
            return new JSONArray();
        }
        JSONArray all = content("offers.json");
        List<JSONObject> accepted = new ArrayList<>();
        for (int i = 0; i < inputs.length(); i++) {
            JSONObject input = inputs.getJSONObject(i);
            JSONObject offer = null;
            for (int j = 0; j < all.length(); j++) {
                JSONObject candidate = all.getJSONObject(j);
                if ("LeadGenOffersQueryResult".equals(candidate.optString("__typename"))
                        && String.valueOf(input.opt("offerId")).equals(String.valueOf(candidate.opt("id")))) {
                    offer = candidate;
                }
            }
            if (offer == null) {
                errors.add("Unknown lead-gen offer " + input.opt("offerId"));
                continue;
            }
            JSONObject user = input.optJSONObject("userData");
            if (user == null || user.optString("email", "").trim().isEmpty()) {
                errors.add("An e-mail address is required.");
                continue;
            }
            String missing = missingRequired(offer, input);
            if (missing != null) {
                errors.add(missing);
                continue;
            }
            if (offer.optBoolean("addressRequired") && (user.optString("address1", "").trim().isEmpty()
                    || user.optString("postalCode", "").trim().isEmpty())) {
                errors.add("A postal address is required for this offer.");
                continue;
            }
            accepted.add(new JSONObject(input.toString())
                    .put("id", UUID.randomUUID().toString())
                    .put("submittedAt", System.currentTimeMillis()));
        }
        boolean success = errors.isEmpty();
        if (success) {
            for (JSONObject submission : accepted) {
                store.put("leadgen_offer_submissions", "id", submission);
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < inputs.length(); i++) {
            results.put(new JSONObject().put("success", success));
        }
        return results;
    }

    /** The error message of the offer's first required field or consent that the input lacks, or null. */
    private static String missingRequired(JSONObject offer, JSONObject input) throws JSONException {
        Map<String, String> given = new HashMap<>();
        JSONArray custom = input.optJSONArray("customData");
        for (int i = 0; custom != null && i < custom.length(); i++) {
            JSONObject value = custom.getJSONObject(i);
            JSONArray values = value.optJSONArray("selectedValues");
            StringBuilder joined = new StringBuilder();
            for (int k = 0; values != null && k < values.length(); k++) {
                joined.append(values.optString(k, "").trim());
            }
            given.put(String.valueOf(value.opt("id")), joined.toString());
        }
        JSONArray fields = offer.optJSONArray("customData");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            JSONArray rules = field.optJSONArray("validationRules");
            for (int r = 0; rules != null && r < rules.length(); r++) {
                JSONObject rule = rules.getJSONObject(r);
                String value = given.get(String.valueOf(field.opt("id")));
                if ("required".equalsIgnoreCase(rule.optString("name")) && (value == null || value.isEmpty())) {
                    return rule.optString("errorMessage", field.optString("label") + " is required.");
                }
            }
        }
        JSONArray consents = input.optJSONArray("optInConsent");
        List<String> consented = new ArrayList<>();
        for (int i = 0; consents != null && i < consents.length(); i++) {
            Object consent = consents.get(i);
            consented.add(String.valueOf(consent instanceof JSONObject ? ((JSONObject) consent).opt("id") : consent));
        }
        JSONArray required = offer.optJSONArray("consentData");
        for (int i = 0; required != null && i < required.length(); i++) {
            JSONObject consent = required.getJSONObject(i);
            if (consent.optBoolean("required") && !consented.contains(String.valueOf(consent.opt("id")))) {
                return consent.optString("errorMessage", "Please accept: " + consent.optString("label"));
            }
        }
        return null;
    }

    /** The deals whose dates include now, best discount first, at most limit of them, priced as of now. */
    private static JSONArray deals(Object limit) throws Exception {
        int max = limit instanceof Number ? ((Number) limit).intValue() : Integer.MAX_VALUE;
        long now = System.currentTimeMillis();
        List<JSONObject> active = new ArrayList<>();
        JSONArray all = content("deals.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject deal = all.getJSONObject(i);
            if (time(deal.optString("startsAt"), Long.MIN_VALUE) <= now && now < time(deal.optString("endsAt"), Long.MAX_VALUE)) {
                active.add(deal);
            }
        }
        active.sort((a, b) -> Double.compare(b.optDouble("priceDiscountPercentage", 0), a.optDouble("priceDiscountPercentage", 0)));
        JSONArray result = new JSONArray();
        for (int i = 0; i < active.size() && i < max; i++) {
            // The stored prices are the current ones: checked as they are answered (epoch milliseconds).
            result.put(new JSONObject(active.get(i).toString()).put("priceUpdatedAt", now));
        }
        return result;
    }

    private static long time(String iso, long otherwise) {
        if (iso == null || iso.isEmpty()) {
            return otherwise;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(iso).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    /**
     * The recap cards for the period that the arguments name: a week, a month, a trimester or the
     * whole pregnancy; twins cards only for twins, a baby-size card only for the size asked.
     */
    private static JSONObject recaps(GraphQl.Field field, JSONObject variables) throws Exception {
        JSONArray cards = new JSONArray();
        JSONArray all = content("recaps.json");
        boolean twins = variables.optBoolean(field.variable("isTwins"), false);
        String babySize = variables.optString(field.variable("babySize"), "");
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            if (!samePeriod(card, "week", variables.opt(field.variable("week")))
                    || !samePeriod(card, "month", variables.opt(field.variable("month")))
                    || !samePeriod(card, "trimester", variables.opt(field.variable("trimester")))
                    || card.optBoolean("entirePregnancy") != variables.optBoolean(field.variable("entirePregnancy"), false)
                    || (card.optBoolean("twinsOnly") && !twins)
                    || (!card.optString("babySize").isEmpty() && !card.optString("babySize").equalsIgnoreCase(babySize))) {
                continue;
            }
            cards.put(card);
        }
        return new JSONObject().put("recaps", cards);
    }

    private static boolean samePeriod(JSONObject card, String key, Object asked) {
        boolean isAsked = asked instanceof Number;
        if (!card.has(key)) {
            return !isAsked;
        }
        return isAsked && card.optInt(key) == ((Number) asked).intValue();
    }

    // ---- lead-gen and newsletter on the partner hosts ----

    private static Response leadGenToken(Request request) throws Exception {
        String token = UUID.randomUUID().toString();
        request.store.put("leadgen_tokens", "token", new JSONObject().put("token", token)
                .put("issuedAt", System.currentTimeMillis()));
        return Response.json(200, new JSONObject().put("Token", token));
    }

    private static Response leadGen(Request request) throws Exception {
        JSONObject body = request.json();
        String token = body.optString("Token", "");
        if (token.isEmpty() || request.store.find("leadgen_tokens", "token", token) == null
                || body.optString("TokenValidationKey", "").isEmpty()) {
            return partnerStatus(0, "Invalid token.");
        }
        JSONObject service = body.optJSONObject("Command") == null ? null
                : body.getJSONObject("Command").optJSONObject("LeadGenService");
        if (service == null || service.optString("OfferName", "").isEmpty()) {
            return partnerStatus(0, "No offer was named.");
        }
        JSONObject parameters = new JSONObject();
        JSONArray list = service.optJSONArray("LeadGenParameters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject parameter = list.getJSONObject(i);
            if (parameter.has("Value")) {
                parameters.put(parameter.getString("Key"), parameter.get("Value"));
            }
        }
        String email = parameters.optString("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return partnerStatus(0, "A valid e-mail address is required.");
        }
        request.store.remove("leadgen_tokens", "token", token);
        request.store.put("leadgen_subscriptions", "id", new JSONObject()
                .put("id", service.getString("OfferName") + ":" + email.toLowerCase(Locale.US))
                .put("offer", service.getString("OfferName"))
                .put("parameters", parameters)
                .put("subscribedAt", System.currentTimeMillis()));
        return partnerStatus(1, "");
    }

    private static Response partnerStatus(int status, String message) throws JSONException {
        return Response.json(200, new JSONObject().put("ResponseStatus", status).put("Message", message));
    }

    /** Newsletter sign-up: newsletter N, e-mail, due date (MM/dd/yyyy or yyyy-MM-dd), source. */
    private static Response newsletter(Request request) throws Exception {
        String email = URLDecoder.decode(request.group(2), StandardCharsets.UTF_8);
        String dueDate = URLDecoder.decode(request.group(3), StandardCharsets.UTF_8);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Response.json(400, new JSONObject().put("error", "invalid e-mail"));
        }
        if (!dueDate.matches("[0-9]{1,2}[/-][0-9]{1,2}[/-][0-9]{4}|[0-9]{4}-[0-9]{2}-[0-9]{2}|[0-9]{8}")) {
            return Response.json(400, new JSONObject().put("error", "invalid due date"));
        }
        String newsletter = request.group(1);
        request.store.put("newsletter_subscriptions", "id", new JSONObject()
                .put("id", newsletter + ":" + email.toLowerCase(Locale.US))
                .put("newsletter", newsletter)
                .put("email", email)
                .put("dueDate", dueDate)
                .put("source", request.group(4))
                .put("subscribedAt", System.currentTimeMillis()));
        return Response.json(200, new JSONObject().put("subscribed", true));
    }

    // ---- insurance on the health-data host ----

    private static Response insurers(Request request) throws Exception {
        return Response.json(200, new JSONObject().put("ResponseStatus", 1).put("Companies", content("insurers.json")));
    }

    private static Response healthToken(Request request) throws Exception {
        String source = request.query.get("source");
        if (source == null || source.isEmpty()) {
            return Response.json(200, new JSONObject().put("ResponseStatus", 0).put("Message", "No source."));
        }
        String token = UUID.randomUUID().toString();
        request.store.put("health_tokens", "token", new JSONObject().put("token", token).put("source", source));
        return Response.json(200, new JSONObject().put("ResponseStatus", 1).put("EncryptedToken", token));
    }

    /** True when the auth-token header carries a token that this server issued, as it is or in Base64. */
    private static boolean authorized(Request request) {
        String header = request.header("auth-token");
        if (header == null || header.isEmpty()) {
            return false;
        }
        JSONArray tokens = request.store.list("health_tokens");
        for (int i = 0; i < tokens.length(); i++) {
            String token = tokens.optJSONObject(i).optString("token");
            String encoded = Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
            if (header.contains(token) || header.contains(encoded)) {
                return true;
            }
        }
        return false;
    }

    private static Response healthProfile(Request request) throws Exception {
        if (!authorized(request)) {
            return Response.json(401, new JSONObject().put("ResponseStatus", 0).put("Message", "Not authorized."));
        }
        JSONObject profile = request.json().optJSONObject("HealthProfile");
        if (profile == null) {
            return Response.json(200, new JSONObject().put("ResponseStatus", 0).put("Message", "No health profile."));
        }
        JSONObject insurer = null;
        JSONArray all = content("insurers.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject candidate = all.getJSONObject(i);
            if (candidate.optBoolean("IsActive") && String.valueOf(profile.opt("InsuranceCompanyId"))
                    .equals(String.valueOf(candidate.opt("InsuranceCompanyId")))) {
                insurer = candidate;
            }
        }
        if (insurer == null) {
            return Response.json(200, new JSONObject().put("ResponseStatus", 0).put("Message", "Unknown insurance company."));
        }
        String code = insurer.optString("Code", "") + "-" + request.store.nextId("health_profiles");
        JSONObject record = new JSONObject(profile.toString()).put("InsuranceCode", code);
        request.store.put("health_profiles", "InsuranceCode", record);
        return Response.json(200, new JSONObject().put("ResponseStatus", 1).put("InsuranceCode", code));
    }

    private static Response insuranceCode(Request request) throws Exception {
        if (!authorized(request)) {
            return Response.json(401, new JSONObject().put("ResponseStatus", 0).put("Message", "Not authorized."));
        }
        String userId = request.query.get("userId");
        JSONObject found = null;
        JSONArray profiles = request.store.list("health_profiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            if (String.valueOf(profile.opt("EHUserId")).equals(userId)) {
                found = profile;
            }
        }
        JSONObject answer = new JSONObject().put("ResponseStatus", 1);
        if (found != null) {
            answer.put("InsuranceCode", found.getString("InsuranceCode"));
        }
        return Response.json(200, answer);
    }

    // ---- geo-IP ----

    /** "STATE,COUNTRY" of the longest address prefix in data/commerce/geoip.txt that the caller's matches. */
    private static Response geo(Request request) throws Exception {
        // The server listens on the loopback address only: a caller is this machine unless a
        // forwarding proxy names it.
        String address = request.header("X-Forwarded-For");
        if (address == null || address.isEmpty()) {
            address = "127.0.0.1";
        }
        String table = Store.content("commerce/geoip.txt");
        String best = null;
        int bestLength = -1;
        for (String line : table == null ? new String[0] : table.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            if (parts.length == 2 && address.startsWith(parts[0]) && parts[0].length() > bestLength) {
                best = parts[1];
                bestLength = parts[0].length();
            }
        }
        return best == null ? Response.empty(404) : Response.text(200, "text/plain; charset=utf-8", best);
    }

    // ---- contextual segments ----

    /**
     * The contextual segments of a page ({"p": [...]}): the ContentIdentifiers of the article that
     * the address's path names (its MaskUrl), then each keyword of content/keywords.json whose
     * words all stand in the path. An unknown page has no segments.
     */
    private static Response contextSegments(Request request) throws Exception {
        String url = request.query.get("url");
        if (url == null || url.isEmpty()) {
            return Response.json(400, new JSONObject().put("Message", "url is required"));
        }
        String path;
        try {
            path = new java.net.URI(url).getPath();
        } catch (java.net.URISyntaxException e) {
            return Response.json(400, new JSONObject().put("Message", "Malformed url: " + url));
        }
        path = ContentHandlers.normalizeMask(path == null ? "" : path);
        java.util.LinkedHashSet<String> segments = new java.util.LinkedHashSet<>();
        for (JSONObject article : ContentHandlers.articles()) {
            if (ContentHandlers.normalizeMask(article.optString("MaskUrl")).equals(path)) {
                JSONArray identifiers = article.optJSONArray("ContentIdentifiers");
                for (int i = 0; identifiers != null && i < identifiers.length(); i++) {
                    String value = identifiers.getJSONObject(i).optString("Value");
                    if (!value.isEmpty()) {
                        segments.add(value.toLowerCase(Locale.US));
                    }
                }
            }
        }
        String text = Store.content("content/keywords.json");
        JSONArray keywords = text == null ? new JSONArray() : new JSONObject(text).optJSONArray("Keywords");
        List<String> words = java.util.Arrays.asList(path.split("[^a-z0-9]+"));
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            String keyword = keywords.getString(i).toLowerCase(Locale.US);
            if (words.containsAll(java.util.Arrays.asList(keyword.split("\\s+")))) {
                segments.add(keyword);
            }
        }
        return Response.json(200, new JSONObject().put("p", new JSONArray(segments)));
    }

    // ---- registry ----

    private static Response registrySummary(Request request) throws Exception {
        String pregnancyId = request.query.get("pregnancyId");
        if (pregnancyId == null || pregnancyId.isEmpty()) {
            return Response.json(400, new JSONObject().put("Message", "pregnancyId is required"));
        }
        JSONObject registry = request.store.find("registries", "pregnancyId", pregnancyId);
        JSONObject answer = new JSONObject();
        if (registry == null) {
            answer.put("Registry", JSONObject.NULL).put("LinkedRegistries", new JSONArray()).put("ChecklistProgress", 0.0);
        } else {
            JSONArray vendors = registry.optJSONArray("vendors");
            JSONArray checklist = registry.optJSONArray("checklist");
            int done = 0;
            for (int i = 0; checklist != null && i < checklist.length(); i++) {
                if (checklist.getJSONObject(i).optBoolean("done")) {
                    done++;
                }
            }
            answer.put("Registry", new JSONObject().put("Vendors", vendors == null ? new JSONArray() : vendors))
                    .put("LinkedRegistries", registry.optJSONArray("linked") == null ? new JSONArray() : registry.getJSONArray("linked"))
                    .put("ChecklistProgress", checklist == null || checklist.length() == 0 ? 0.0 : done / (double) checklist.length());
        }
        return Response.json(200, answer);
    }

    // ---- recommended products ----

    /** The product list of a pregnancy week (weekN), or the default list, from data/commerce/products.json. */
    private static Response products(Request request) throws Exception {
        String text = Store.content("commerce/products.json");
        JSONObject lists = text == null ? new JSONObject() : new JSONObject(text);
        JSONObject list = lists.optJSONObject(request.group(1));
        if (list == null) {
            list = lists.optJSONObject("default");
        }
        if (list == null) {
            return Response.json(200, new JSONObject().put("ResponseStatus", 0).put("Message", "No products."));
        }
        return Response.json(200, new JSONObject().put("ResponseStatus", 1)
                .put("ProductDetails", new JSONObject().put("ResponseProductList", list)));
    }

    /**
     * The least of GraphQL that the app's operations use: one operation (query or mutation) with
     * its variable definitions, fields with aliases, arguments and selection sets, fragment
     * definitions and spreads. project() keeps of a value the fields that a selection names.
     */
    static final class GraphQl {
        static final class Field {
            final String alias;
            final String name;
            final Map<String, String> arguments = new HashMap<>();
            List<Object> selection;

            Field(String alias, String name) {
                this.alias = alias;
                this.name = name;
            }

            /** The variable that an argument is given as ("$x" gives "x"), or the argument's name. */
            String variable(String argument) {
                String value = arguments.get(argument);
                return value != null && value.startsWith("$") ? value.substring(1) : argument;
            }
        }

        List<Field> operation;
        final Map<String, List<Object>> fragments = new HashMap<>();
        private final String text;
        private int at;

        private GraphQl(String text) {
            this.text = text;
        }

        static GraphQl parse(String text) {
            GraphQl document = new GraphQl(text);
            while (document.skipSpace() < text.length()) {
                String word = document.name();
                // The type condition after "on" is read and dropped, so a fragment's fields apply
                // to any record it is spread into; GraphQL applies a fragment only to records of
                // its type.
                if (word.equals("fragment")) {
                    String name = document.name();
                    document.name(); // on
                    document.name(); // type
                    document.fragments.put(name, document.selection());
                } else if (word.equals("query") || word.equals("mutation")) {
                    if (document.peek() != '{' && document.peek() != '(') {
                        document.name();
                    }
                    if (document.peek() == '(') {
                        // The variable definitions are skipped whole, so a default value declared
                        // there ($limit: Int = 3) is never applied; an absent variable stays
                        // absent.
                        document.skipBalanced('(', ')');
                    }
                    // A second operation in the same document replaces the first here; GraphQL
                    // instead requires an operationName to choose between several operations.
                    document.operation = cast(document.selection());
                } else {
                    throw new IllegalArgumentException("unexpected \"" + word + "\"");
                }
            }
            if (document.operation == null) {
                throw new IllegalArgumentException("no operation");
            }
            return document;
        }

        @SuppressWarnings("unchecked")
        private static List<Field> cast(List<Object> selection) {
            List<Field> fields = new ArrayList<>();
            for (Object item : selection) {
                if (item instanceof Field) {
                    fields.add((Field) item);
                }
            }
            return fields;
        }

        /** Fields (Field) and fragment spreads (their names, String) of a selection set. */
        private List<Object> selection() {
            expect('{');
            List<Object> items = new ArrayList<>();
            while (peek() != '}') {
                // Whatever follows "..." is taken as the name of a fragment to spread; GraphQL's
                // inline fragments (... on Type { }) and its directives are not among the forms
                // this reads.
                if (text.startsWith("...", at)) {
                    at += 3;
                    items.add(name());
                    continue;
                }
                String alias = name();
                String name = alias;
                if (peek() == ':') {
                    at++;
                    name = name();
                }
                Field field = new Field(alias, name);
                if (peek() == '(') {
                    at++;
                    while (peek() != ')') {
                        String argument = name();
                        expect(':');
                        skipSpace();
                        int start = at;
                        // An argument's value ends at the next comma, closing parenthesis, space
                        // or newline, so only single-token values such as a $variable, a number or
                        // an enum name keep their text; GraphQL string and object literals may
                        // contain those characters.
                        while (at < text.length() && ",) \n".indexOf(text.charAt(at)) < 0) {
                            at++;
                        }
                        field.arguments.put(argument, text.substring(start, at));
                        if (peek() == ',') {
                            at++;
                        }
                    }
                    at++;
                }
                if (peek() == '{') {
                    field.selection = selection();
                }
                items.add(field);
            }
            at++;
            return items;
        }

        Object project(Object value, List<Object> selection) throws JSONException {
            if (selection == null || value == null || value == JSONObject.NULL) {
                return value == null ? JSONObject.NULL : value;
            }
            if (value instanceof JSONArray) {
                JSONArray in = (JSONArray) value;
                JSONArray out = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    out.put(project(in.get(i), selection));
                }
                return out;
            }
            JSONObject in = (JSONObject) value;
            JSONObject out = new JSONObject();
            projectInto(in, out, selection);
            return out;
        }

        private void projectInto(JSONObject in, JSONObject out, List<Object> selection) throws JSONException {
            for (Object item : selection) {
                if (item instanceof String) {
                    // An undefined spread is found only here, while the answer is built, and its
                    // IllegalArgumentException escapes graphql, because graphql catches only parse
                    // errors; GraphQL rejects such a document before running it.
                    List<Object> fragment = fragments.get(item);
                    if (fragment == null) {
                        throw new IllegalArgumentException("unknown fragment " + item);
                    }
                    projectInto(in, out, fragment);
                } else {
                    Field field = (Field) item;
                    out.put(field.alias, project(in.opt(field.name), field.selection));
                }
            }
        }

        private int skipSpace() {
            // Commas count as blanks, as in GraphQL, but # comments are not skipped as GraphQL
            // skips them, so a comment's words are read as names.
            while (at < text.length() && (Character.isWhitespace(text.charAt(at)) || text.charAt(at) == ',')) {
                at++;
            }
            return at;
        }

        private char peek() {
            skipSpace();
            if (at >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return text.charAt(at);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + at);
            }
            at++;
        }

        private String name() {
            skipSpace();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            if (start == at) {
                throw new IllegalArgumentException("expected a name at " + at);
            }
            return text.substring(start, at);
        }

        private void skipBalanced(char open, char close) {
            int depth = 0;
            do {
                char c = text.charAt(at++);
                if (c == open) {
                    depth++;
                } else if (c == close) {
                    depth--;
                }
            } while (depth > 0 && at < text.length());
        }
    }
}
