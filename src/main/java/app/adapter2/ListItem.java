/*
 * Contract for items that expose a title and a subtitle.
 */
package app.adapter2;

public interface ListItem {

    String getTitle();

    String getSubtitle();

}
