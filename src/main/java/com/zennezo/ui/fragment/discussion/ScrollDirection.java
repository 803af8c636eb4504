package com.zennezo.ui.fragment.discussion;

/**
 * Where the discussion's jump arrow points: UP once the reader is at the newest messages (the
 * arrow then jumps back to the first message), DOWN otherwise (it jumps to the newest). The linear
 * screen keeps it as an int, the constant's ordinal plus one (UP 1, DOWN 2; 0 is none).
 */
public enum ScrollDirection {
    UP,
    DOWN
}
