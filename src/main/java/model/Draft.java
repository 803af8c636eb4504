/*
 * Mutable builder: build() gives a ListPayload when kind is 0 and a TextPayload otherwise, so
 * value must then hold an ArrayList or a String respectively.
 */
package model;

import java.io.Serializable;

import media.MediaSource2;

public final class Draft extends MediaSource2 {
    public int kind;
    public ParcelableAdParams header;
    public Serializable value;

    public Draft(int kind) {
        this((byte) 0);
        this.kind = kind;
    }

    public Draft(byte marker) {
        super((byte) 0, 2);
        this.mediaSourceType = 2;
    }

    @Override
    public final MediaSource2 build() {
        switch (this.kind) {
            case 0: return new ListPayload(this);
            default: return new TextPayload(this);
        }
    }
}
