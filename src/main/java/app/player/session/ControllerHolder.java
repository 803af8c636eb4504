/*
 * Mutable holder whose single public field stays null until it is assigned.
 */
package app.player.session;

import android.support.v4.media.session.r_2;

public final class ControllerHolder {
    public r_2 controller;
}
