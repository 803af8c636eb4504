package app.ads2;

import java.util.Objects;

/**
 * One tip of a child-mode module (or one pill of its footer): a title, its text and a third line
 * (bullets, a link, or a key).
 */
public final class ChildModeItem {

    public final String title;
    public final String text;
    public final String detail;

    public ChildModeItem(String title, String text, String detail) {
        this.title = title;
        this.text = text;
        this.detail = detail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChildModeItem that = (ChildModeItem) o;
        return Objects.equals(title, that.title) && Objects.equals(text, that.text)
                && Objects.equals(detail, that.detail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, text, detail);
    }
}
