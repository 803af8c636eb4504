package com.zennezo.ui.feeding;

import com.zennezo.ad.CorrelatorProvider;

public interface CorrelatorProviderHost extends SharedCorrelatorProvider {

    /**
     * Supplies the CorrelatorProvider of the implementing host.
     */
    CorrelatorProvider getCorrelatorProvider();

    /** The pages that ask for the host's shared provider get this one. */
    @Override
    default CorrelatorProvider getSharedCorrelatorProvider() {
        return getCorrelatorProvider();
    }
}
