package com.zennezo.ui.feeding;

import com.zennezo.ad.CorrelatorProvider;

public interface CorrelatorProviderHost {

    /**
     * Supplies the CorrelatorProvider of the implementing host.
     */
    CorrelatorProvider getCorrelatorProvider();
}
