/*
 * Single hook for showing or hiding the email suggestion tip.
 */
package app.ui.widgets;

public interface EmailSuggestionCallback {
    void setTipVisible(boolean visible);
}
