package com.zennezo.ui.fragment

/**
 * The parenting feed's handle for the rows of its baby tracker (BabyTrackerHolder and the
 * FeedingActivityViewHolder rows it adds), which open the tracker screens through [fragment].
 */
class FeedingPresenter(@JvmField val fragment: ParentingFeedFragment)
