/*
 * Declares what a settings row reads and writes: its data, its title and subtitle, and a nullable
 * Boolean toggle value.
 */
package app.adapter2;

/**
 *  Base class of a settings item.
 */
public abstract class SettingItem {
    public static final DataFactory factory = new DataFactory();

    public abstract Object getData();
    public abstract String getTitle();
    public abstract String getSubtitle();
    public abstract Boolean getValue();
    public abstract void setValue(Boolean value);
}
