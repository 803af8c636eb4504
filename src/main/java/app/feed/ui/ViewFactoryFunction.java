/*
 * Kotlin no-argument function that builds a new trackable for the pregnancy summary each time it
 * is invoked.
 */
package app.feed.ui;

import com.zennezo.ui.fragment.PregnancySummaryFragment;

import kotlin.jvm.functions.Function0;

public final class ViewFactoryFunction implements Function0 {

    public final TrackerCardHolder owner;
    public final PregnancySummaryFragment fragment;
    public final int mode;

    public ViewFactoryFunction(TrackerCardHolder owner, PregnancySummaryFragment fragment, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Mode 0 builds a TileNavigationTrackable from the fragment alone; any other mode builds a
        // BabySizeStatementTrackable that also uses the owner.
        switch (mode) {

            case 0 : {
                return new TileNavigationTrackable(fragment, 0);
            }
            default : {
                return new BabySizeStatementTrackable(owner, fragment);
            }
        }
    }
}
