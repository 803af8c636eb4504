/*
 * Adds dismiss, accept, ready and cleared events to tip visibility.
 */
package app.ui.widgets;

public interface EmailSuggestionListener extends EmailSuggestionCallback {
    void onTipDismissed();

    void onSuggestionAccepted();

    void onEmailTipReady();

    void onEmailCleared();
}
