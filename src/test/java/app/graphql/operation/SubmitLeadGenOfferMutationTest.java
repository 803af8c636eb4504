/*
 * Builds a SubmitLeadGenOfferMutation with one LeadGenOfferMutationInput and writes it into a
 * request body with operationName, variables and query. The body is posted with OkHttp to the
 * BackendServer, which the class starts once for both tests. With a consent, the offer must come
 * back with success set and no errors. Without one, the body must lack the fields that were left
 * out, and the backend must refuse the offer with exactly one error.
 */
package app.graphql.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.adapter.Present;
import backend.BackendServer;
import offers.input.ConsentInput;
import offers.input.CustomDataInput;
import offers.input.LeadGenOfferMutationInput;
import offers.input.UserInput;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * A lead-gen offer submission as the offers screen sends it: the mutation's variables written by
 * the GraphQL client into the request body, read by the offers host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubmitLeadGenOfferMutationTest {
    @ClassRule
    public static TemporaryFolder data = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(data.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stopRunning();
    }

    /** The request body the JSON commands post (MultiSourceRequestBody's operation body). */
    private static String body(G2.e_2 operation) {
        Buffer body = new Buffer();
        H2.a_2 writer = new H2.a_2(body);
        writer.u();
        writer.x("operationName");
        writer.G(operation.name());
        writer.x("variables");
        writer.u();
        operation.b(writer, G2.c_2.a);
        writer.O();
        writer.x("query");
        writer.G(operation.a());
        writer.O();
        return body.readUtf8();
    }

    private static JSONObject post(String body) throws Exception {
        // The request goes to port 8765 on the loopback address, where the test expects the
        // backend's GraphQL endpoint to be listening.
        Request request = new Request.Builder()
                .url("http://127.0.0.1:8765/graphql")
                .post(RequestBody.create(body, MediaType.get("application/json")))
                .build();
        // The body is read as a string while the response is still open; try-with-resources then
        // closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static SubmitLeadGenOfferMutation submission(boolean consented) {
        UserInput user = new UserInput("u-1", new Present<>("Ann"), new Present<>("Lee"),
                new Present<>("ann@example.com"), new Present<>("1 Main St"), G2.f_2.e,
                new Present<>("Springfield"), new Present<>("NY"), G2.f_2.e, new Present<>("10001"));
        // The consented flag decides only the last argument: a one-entry consent list, or
        // G2.f_2.e.
        LeadGenOfferMutationInput input = new LeadGenOfferMutationInput(101, new Present<>("Acme-Android"),
                new Present<>("acme"), new Present<>("apps"), user, "2027-03-01", false, "en_US",
                new Present<>(Collections.singletonList(
                        new CustomDataInput(11, new Present<>(Collections.singletonList("Yes"))))),
                new Present<>("I agree"), new Present<>("2026-12-15T10:00:00+0000"),
                consented ? new Present<>(Collections.singletonList(new ConsentInput(1, "I agree"))) : G2.f_2.e);
        return new SubmitLeadGenOfferMutation(Collections.singletonList(input));
    }

    @Test
    public void submittedOfferIsAccepted() throws Exception {
        JSONObject answer = post(body(submission(true)));
        // Success is read from the first entry of data.leadGenOffer, and the answer must have no
        // "errors" key at all.
        assertTrue(answer.getJSONObject("data").getJSONArray("leadGenOffer").getJSONObject(0).getBoolean("success"));
        assertFalse(answer.has("errors"));
    }

    @Test
    public void leftOutConsentIsNotSentAndTheOfferIsRefused() throws Exception {
        String body = body(submission(false));
        // Left-out fields are not written at all (address2, county and here the consents).
        assertFalse(body.contains("optInConsent\""));
        assertFalse(body.contains("county"));
        // postalCode is still written, which shows that the user object itself went out and only
        // the left-out fields are missing.
        assertTrue(body.contains("\"postalCode\":\"10001\""));
        JSONObject answer = post(body);
        assertFalse(answer.getJSONObject("data").getJSONArray("leadGenOffer").getJSONObject(0).getBoolean("success"));
        // The refusal comes back as success false together with exactly one error.
        assertEquals(1, answer.getJSONArray("errors").length());
    }
}
