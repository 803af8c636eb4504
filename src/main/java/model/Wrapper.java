/*
 * Builder with two untyped slots, first and second; build() passes itself to a DetailPayload when
 * kind is 0 and to an ImaSettingsParcel for any other kind.
 */
package model;

import media.MediaSource2;
import app.ima.settings.ImaSettingsParcel;

public final class Wrapper extends MediaSource2 {
    public final int kind;
    public Object first;
    public Object second;

    public Wrapper(int kind) {
        super((byte) 0, 2);
        this.kind = kind;
    }

    @Override
    public final MediaSource2 build() {
        switch (this.kind) {
            case 0: return new DetailPayload(this);
            default: return new ImaSettingsParcel(this);
        }
    }
}
