// Stand-in for the renamed callback interface androidx.transition.h_2: handed a JSON result.
package androidx.transition;

import org.json.JSONObject;

public interface h_2 {
    void a(JSONObject result);
}
