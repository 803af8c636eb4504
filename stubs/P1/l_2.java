// Stand-in for the video player SDK's companion ad (renamed, not served). The app's copy of the
// SDK's ad-event parser (AppHelpers.parseTrackingEvents) builds it with no fields set and then keeps
// only the companion's creative-view tracking URLs (b).
package P1;

import java.util.Collections;
import java.util.List;

public final class l_2 {

    public List<String> b = Collections.emptyList();

    /** The parser's call passes an unset marker and a mask of the fields given (only the first). */
    public l_2(char unset, int givenFields) {
    }
}
