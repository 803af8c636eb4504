// Stand-in for the consent SDK's consent-string encoder (renamed, not served): the migrated consent
// record (JSON) becomes the consent string kept under OT_CMP_OT_CONSENT_STR, as Base64 without
// line breaks. Only the member the app's copy of the SDK calls.
package I4;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class b_2 {

    private b_2() {
    }

    public static String e(String consentJson) {
        return Base64.encodeToString(consentJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
