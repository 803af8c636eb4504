package app.tracking4;

/**
 * A content item as the content API describes it; {@link TrackingHub} type 4 reports these
 * fields as they are.
 */
public class ApiBridge {
    public String title;
    public String description;
    public String summary;
    public String link;
    public String category;
    public String contentType;
    public String source;
    public String tags;
    public String slot;
    public String sectionId;
}
