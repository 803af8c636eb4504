/*
 * Single check for whether something may currently be displayed.
 */
package app.tracking4;

public interface VisibilityCheck {
    boolean isDisplayable();
}
