// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// listener of a banner view.
package com.vungle.ads;

public interface g_2 extends i_2 {
}
