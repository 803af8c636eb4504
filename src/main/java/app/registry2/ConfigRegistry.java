/*
 * Lazily creates one shared ConfigRegistry that holds an ObserverRegistry for ConfigObserver and a
 * read-only map. getInstance checks and creates the instance inside LOCK, so concurrent first
 * calls still share one object.
 */
package app.registry2;

import com.zennezo.ui.ConfigObserver;

import com.zennezo.utils.ObserverRegistry;

import java.util.Collections;
import java.util.Map;

public final class ConfigRegistry
{

    public static final Object LOCK = new Object();
    public static ConfigRegistry instance;
    public final ObserverRegistry logger;
    public final Map map;

    public ConfigRegistry(Map map1)
    {
        logger = new ObserverRegistry(ConfigObserver.class);
        map = map1;
    }

    public static ConfigRegistry getInstance()
    {
        ConfigRegistry configregistry1;
        synchronized (LOCK)
        {
            if(instance == null)
            {
                // The lazily built instance gets an empty unmodifiable map, so putting entries
                // into it throws UnsupportedOperationException.
                Map map1 = Collections.EMPTY_MAP;
                ConfigRegistry configregistry = new ConfigRegistry(Collections.unmodifiableMap(map1));
                instance = configregistry;
            }
            configregistry1 = instance;
        }
        return configregistry1;
    }

}
