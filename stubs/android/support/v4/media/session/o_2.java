// Stand-in for the renamed shared class android.support.v4.media.session.o_2 (support-media-compat holds
// no such class). The video player SDK's copy, which stays out of the build (app/player3/PlayerAssembler
// and what it builds), creates it in several roles: its media session, script queue, controls' UI
// registry, track switcher. The built files name it only as a type (SessionTokenHolder's token,
// FileCacheStore's writer), so no role is written.
package android.support.v4.media.session;

public class o_2 {
}
