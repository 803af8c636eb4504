/*
 * Asks a remote endpoint, off the main thread, whether ads may play for a token, and hands the
 * answer to callback on the main thread. token must be set before execute, since it is substituted
 * into the URL, and callback before the task ends. Every failure path yields true: a non-200
 * status, a connection or read error, bad JSON, or a missing or non-boolean canPlayAds field. Ads
 * therefore stay enabled when the check cannot finish.
 */
package ads.ima;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util2.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EntitlementsCheckTask extends AsyncTask<Void, Void, Boolean> {

    private static final String URL_TEMPLATE = "https://entitlements.jwplayer.com/#TOKEN#.json";
    public ResultListener callback;
    public String token;

    @Override
    public final Boolean doInBackground(Void[] p1) {
        String urlString = URL_TEMPLATE.replace("#TOKEN#", token);
        BufferedReader in = null;
        Boolean result;
        try {
            HttpURLConnection con =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
            // One-second connect and read limits bound how long the check can hold back the
            // answer.
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Boolean.TRUE;
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream(),
                    "UTF-8"));

            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                stringBuilder.append(inputLine);
            }

            JSONObject jObject = new JSONObject(stringBuilder.toString());
            result = jObject.getBoolean("canPlayAds");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            result = Boolean.TRUE;
        } finally {
            AppUtils.closeQuietly(in);
        }

        return result;
    }

    @Override
    public final void onPostExecute(Boolean aBoolean) {
        // A cancelled task delivers no result.
        if (!isCancelled()) {
            callback.onResult(aBoolean);
        }
    }
}
