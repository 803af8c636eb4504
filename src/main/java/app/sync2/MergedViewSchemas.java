/*
 * Builds CREATE VIEW statements that flatten an activity table and its metrics into one row per
 * activity, in plain and escaped forms for the feeding and journal tables. Each constant is
 * computed once when the class loads, by one of two builders that differ only in how metric values
 * are concatenated.
 */
package app.sync2;

public abstract class MergedViewSchemas {

    /**
     * Plain and escaped variants share a view name, so only one of each pair can be created in a
     * database.
     */
    public static final String FEEDING_MERGED_VIEW = buildMergedView("feeding_merged", "feeding_activity", "feeding_metrics");

    public static final String FEEDING_MERGED_VIEW_ESCAPED = buildEscapedMergedView("feeding_merged", "feeding_activity", "feeding_metrics");

    public static final String JOURNAL_MERGED_VIEW = buildMergedView("journal_merged", "journal_activity", "journal_metrics");

    public static final String JOURNAL_MERGED_VIEW_ESCAPED = buildEscapedMergedView("journal_merged", "journal_activity", "journal_metrics");

    /**
     * Pipes inside metric values are replaced with "&#124;" so the merged values split cleanly on
     * "|". For example, values "a|b" and "c" become "a&#124;b|c" here but "a|b|c" in the plain
     * view.
     */
    public static String buildEscapedMergedView(String viewName, String activityTable, String metricsTable) {
        return "CREATE VIEW " + viewName + " AS SELECT " +
                activityTable + "._id, " +
                "user_local_id, " +
                "child_local_id, " +
                "app_session_uid, " +
                "activity_uid, " +
                "end_event_uid, " +
                "activity_type, " +
                "date_start, " +
                "date_end, " +
                "date_modify, " +
                "notes, " +
                "import_hashcode, " +
                "op, " +
                "GROUP_CONCAT(metric_type, \"|\")" +
                " AS merged_metric_types, " +
                "GROUP_CONCAT(REPLACE(metric_value,\"|\",\"&#124;\"), \"|\")" +
                " AS merged_metric_values FROM " +
                activityTable + " LEFT JOIN " +
                metricsTable + " ON " +
                activityTable + "._id=" +
                metricsTable + ".activity_local_id GROUP BY " +
                activityTable + "._id";
    }

    /**
     * LEFT JOIN keeps activities with no metrics, giving NULL merged columns, and GROUP BY _id
     * folds the rest to one row each. Only _id is table-qualified because both tables have one,
     * which would otherwise be ambiguous. Types and values are joined with "|", so metric types 1
     * and 3 give "1|3".
     */
    public static String buildMergedView(String viewName, String activityTable, String metricsTable) {
        return "CREATE VIEW " + viewName + " AS SELECT " +
                activityTable + "._id, " +
                "user_local_id, " +
                "child_local_id, " +
                "app_session_uid, " +
                "activity_uid, " +
                "end_event_uid, " +
                "activity_type, " +
                "date_start, " +
                "date_end, " +
                "date_modify, " +
                "notes, " +
                "import_hashcode, " +
                "op, " +
                "GROUP_CONCAT(metric_type, \"|\")" +
                " AS merged_metric_types, " +
                "GROUP_CONCAT(metric_value, \"|\")" +
                " AS merged_metric_values FROM " +
                activityTable + " LEFT JOIN " +
                metricsTable + " ON " +
                activityTable + "._id=" +
                metricsTable + ".activity_local_id GROUP BY " +
                activityTable + "._id";
    }
}
