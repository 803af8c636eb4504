package tracking;

/** Names of tracked pages. */
public final class PageNames {

    private PageNames() {
    }

    /** A page of a tracked screen: the screen's name, then the page ("tracker_dashboard_v2_edit"). */
    public static String buildPageName(String pageName, String screenName) {
        return screenName + "_" + pageName;
    }
}
