package app.tasks;

import androidx.emoji2.text.EmojiCompat;

/**
 * A task whose job is picked by kind. Kind 4 loads the configured EmojiCompat; DatePickerObserver's
 * kind 1 posts it once, shortly after the first resume.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;

    public IndexedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 4 && EmojiCompat.isConfigured()) {
            EmojiCompat.get().load();
        }
    }
}
