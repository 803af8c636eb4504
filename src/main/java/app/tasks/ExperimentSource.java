/*
 * Describes an experiment by key, name, version and enabled flag, and builds its variant list from
 * a default config.
 */
package app.tasks;

import com.zennezo.abtest.AppRatingConfig;

import java.util.List;

public interface ExperimentSource {
    List getVariants(AppRatingConfig defaultConfig);

    String getKey();

    String getName();

    String getVersion();

    boolean isEnabled();
}
