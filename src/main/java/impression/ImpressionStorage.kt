package impression

import state.VisibilityState

/**
 * Wraps a view's VisibilityState for ElementImpressionTracker, which resets it when its reported
 * impressions are cleared (SectionHandler 14).
 */
class ImpressionStorage(val storage: VisibilityState) {

}
