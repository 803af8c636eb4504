package app.adapter2;

/**
 * The shared placeholder setting ({@link SettingItem#factory}): a group whose settings are still
 * being loaded carries it as its only extra, and the list shows a loading row in its place
 * (EmailPreferencesFragment.populateItems compares by identity). It stands for no setting, so it
 * has no data, text or value, and a value set on it is not kept.
 */
public final class DataFactory extends SettingItem {

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public Boolean getValue() {
        return null;
    }

    @Override
    public void setValue(Boolean value) {
        // A placeholder has no state to change.
    }
}
