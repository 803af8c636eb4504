// Stand-in for the video player SDK's companion resource type (renamed, not served): the three
// companion resource kinds of a VAST ad. The app's copy of the SDK's ad-event parser checks the
// upper-cased "type" of a companion with v (valueOf), which throws on any other name.
package l1;

public enum a_2 {
    STATIC,
    HTML,
    IFRAME;

    public static a_2 v(String name) {
        return valueOf(name);
    }
}
