// Stand-in for the fragment library's renamed interface u0_2, which the app's multi-role callbacks
// declare: it takes a result bundle with the key it came under.
package androidx.fragment.app;

import android.os.Bundle;

public interface u0_2 {
    void i(Bundle bundle, String key);
}
