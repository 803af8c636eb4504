/*
 * Blank setting row: no data, empty title and subtitle, a null value, and setValue discards
 * whatever it is given.
 */
package app.adapter2;

public final class EmptyItem extends SettingItem {

    @Override
    public final Object getData() {
        return null;
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final Boolean getValue() {
        return null;
    }

    @Override
    public final void setValue(Boolean value) {
    }
}
