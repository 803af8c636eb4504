package com.zennezo.feeding;

/**
 * Marker interface for swipe view holders.
 * If view holder supports swipe interaction, it should use this interface
 * to identify itself.
 */
public interface SwipeViewHolder {
}
