/*
 * Collects ad config values in public mutable fields and turns them into a config object through
 * build(). The type given to the constructor picks the result class. payload must match that
 * choice: an ArrayList for type 0, a String otherwise, because each subclass casts it.
 */
package app.adconfig;

import java.io.Serializable;

import app.dispatch3.BaseWrapper;

import media.MediaSource2;

public final class AdConfigBuilder extends MediaSource2
{

    public String key;
    public String label;
    public Integer count;
    public String url;
    public String source;
    public Boolean enabled;
    public Integer limit;
    public Integer interval;
    public Boolean active;
    public AdSettings settings;
    public String version;
    public final int type;
    public Serializable payload;
    public BaseWrapper extras;

    public AdConfigBuilder(int i)
    {
        super((byte)0, 2);
        type = i;
        mediaSourceType = 1;
        // extras starts as a new BaseWrapper with frozen set to true and a null target, so it is
        // non-null unless a caller replaces it.
        BaseWrapper basewrapper = new BaseWrapper();
        basewrapper.frozen = true;
        basewrapper.target = null;
        extras = basewrapper;
    }

    public final MediaSource2 build()
    {
		// Only type 0 gives a ListAdConfig; any other value, such as 1 or -5, gives a
		// StringAdConfig.
		if (type == 0) {
			return new ListAdConfig(this);
		} else {
			return new StringAdConfig(this);
		}
		
    }

}
