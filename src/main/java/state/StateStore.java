package state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.AccountProfile;

/**
 * The account data a screen depends on, by user-data key. accept tells whether an account change
 * concerns the screen: the first account seen, and then each change of one of these values.
 */
public final class StateStore {
    public final List<String> keys;
    public Map<String, String> lastValues;

    public StateStore(Collection<String> keys) {
        this.keys = new ArrayList<>(keys);
    }

    public boolean accept(AccountProfile profile) {
        Map<String, String> values = new HashMap<>(keys.size() * 2);
        for (String key : keys) {
            values.put(key, profile.hasAccount() ? profile.getString(key, null) : null);
        }
        if (values.equals(lastValues)) {
            return false;
        }
        lastValues = values;
        return true;
    }
}
