package com.zennezo.ui.fragment

import app.decor.EdgeItemDecoration

/**
 * Spaces the size comparison cards of BabySizeComparisonCategoryCardFragment: [spacing] above
 * every card and below the last one, so neighbouring cards are [spacing] apart (the tools tab's
 * edge spacing with no side margins).
 */
class CardSpacingDecoration(spacing: Int) : EdgeItemDecoration(0, spacing, spacing, spacing)
