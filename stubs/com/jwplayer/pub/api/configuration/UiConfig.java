// Stand-in for the JW Player SDK's UI configuration (com.jwplayer; the SDK is not served): which groups of
// the player's controls are shown.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.UiGroup;

import java.util.EnumSet;
import java.util.Set;

public final class UiConfig {

    private final Set<UiGroup> hidden;

    private UiConfig(Set<UiGroup> hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden(UiGroup group) {
        return hidden.contains(group);
    }

    public static final class Builder {
        private final EnumSet<UiGroup> hidden = EnumSet.noneOf(UiGroup.class);

        public Builder displayAllControls() {
            hidden.clear();
            return this;
        }

        public Builder hide(UiGroup group) {
            hidden.add(group);
            return this;
        }

        public UiConfig build() {
            return new UiConfig(EnumSet.copyOf(hidden));
        }
    }
}
