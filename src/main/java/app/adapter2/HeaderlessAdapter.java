package app.adapter2;

/**
 * Marks a SectionedAdapter that shows no header and footer edge rows (see hasHeader).
 */
public interface HeaderlessAdapter {
}
