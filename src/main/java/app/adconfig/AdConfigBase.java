/*
 * Holds the settings shared by both ad config kinds. The constructor first passes the
 * AdConfigBuilder to the MediaSource2 superclass, then copies each builder field into a final
 * field of its own. After that, later changes to the builder do not reach this object.
 * ListAdConfig and StringAdConfig extend it and each add one typed payload field.
 */
package app.adconfig;

import app.dispatch3.BaseWrapper;

import media.MediaSource2;

public abstract class AdConfigBase extends MediaSource2
{

    public final String key;
    public final String label;
    public final Integer count;
    public final String url;
    public final String source;
    public final Boolean enabled;
    public final Integer limit;
    public final Integer interval;
    public final Boolean active;
    public final AdSettings settings;
    public final String version;
    public final BaseWrapper extras;

    /**
     * The builder is read only here, so it can be reused or changed after construction without
     * affecting this instance.
     */
    public AdConfigBase(AdConfigBuilder adconfigbuilder)
    {
        super(adconfigbuilder);
        key = adconfigbuilder.key;
        label = adconfigbuilder.label;
        count = adconfigbuilder.count;
        url = adconfigbuilder.url;
        source = adconfigbuilder.source;
        enabled = adconfigbuilder.enabled;
        limit = adconfigbuilder.limit;
        interval = adconfigbuilder.interval;
        active = adconfigbuilder.active;
        settings = adconfigbuilder.settings;
        version = adconfigbuilder.version;
        extras = adconfigbuilder.extras;
    }
}
