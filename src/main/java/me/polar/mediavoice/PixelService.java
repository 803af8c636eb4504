/*
 * Sends tracking pixels. Each start intent carries an array of URIs, and each one with an http or
 * https scheme becomes a no-cache request with the system "http.agent" user agent, handed to the
 * shared client. Pending calls live in the calls list, touched only under the service's monitor.
 * Each completion callback removes its call and stops the service once the list is empty, and
 * onStartCommand stops it at once when nothing is pending.
 */
package me.polar.mediavoice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.polar.mediavoice.a.ab;

public final class PixelService extends Service {

    /**
     * onStartCommand adds entries, the callbacks remove them, and onDestroy drains the list.
     */
    List calls = new ArrayList();
    /**
     * One instance serves every call this service starts.
     */
    private me.polar.mediavoice.a.u httpClient = new me.polar.mediavoice.a.u();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        // onCreate runs before any onStartCommand, so every request uses these three 30-second
        // values.
        httpClient.a(30L, TimeUnit.SECONDS);
        httpClient.b(30L, TimeUnit.SECONDS);
        httpClient.c(30L, TimeUnit.SECONDS);
    }

    @Override
    public final void onDestroy() {

        // Copy the calls to a temporary list under the lock, then cancel only the calls on
        // the temporary list outside of it.
        List calls;
        synchronized (this) {
            // Because the list is emptied under the lock, a callback that finishes afterwards
            // finds its call already gone. The a() calls on the snapshot then run without holding
            // the monitor.
            calls = new ArrayList(this.calls);
            this.calls.clear();
        }

        Iterator i = calls.iterator();
        while (i.hasNext()) {
            me.polar.mediavoice.a.h call = (me.polar.mediavoice.a.h) i.next();
            call.a();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            boolean loggingEnabled =
                intent.getBooleanExtra("me.polar.mediavoice.PixelService.LOGGING_ENABLED", false);
            final String eventDescription =
                intent.getStringExtra("me.polar.mediavoice.PixelService.EVENT_DESCRIPTION");
            final DebugLogger debugLogger = new DebugLogger(loggingEnabled);

            Parcelable[] array =
                intent.getParcelableArrayExtra("me.polar.mediavoice.PixelService.URI_ARRAY");
            // A missing array extra sends nothing and falls through to the idle check. That check
            // stops the service unless a call from an earlier intent is still pending.
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    Uri uri;
                    try {
                        uri = (Uri) array[i];
                    }
                    catch (ClassCastException e) {
                        // Elements that are not Uri objects are skipped without a log entry.
                        continue;
                    }

                    String scheme = uri.getScheme();
                    // A relative URI such as "/pixel" has no scheme and is skipped.
                    if (scheme == null) {
                        String s = "Not sending pixel because it has no scheme: ";
                        debugLogger.log("PixelService", s + uri.toString() + "\tEvent: " + eventDescription, null);
                        continue;
                    }
                    // This comparison is case-sensitive, so a scheme written as "HTTP" is also
                    // skipped.
                    if (!scheme.equals("http") && !scheme.equals("https")) {
                        String s = "Not sending pixel because scheme is not http or https: ";
                        debugLogger.log("PixelService",
                            s + uri.toString() + "\tEvent: " + eventDescription, null);
                        continue;
                    }

                    // The no-cache headers ask any cache on the way not to answer from a stored
                    // copy.
                    me.polar.mediavoice.a.x request = new me.polar.mediavoice.a.x()
                        .a(uri.toString())
                        .a("Pragma", "no-cache")
                        .a("Cache-Control", "no-cache")
                        .a("User-Agent", System.getProperty("http.agent"));

                    final me.polar.mediavoice.a.w r = request.a();
                    // The text is computed once so the send log and both callbacks report the same
                    // request.
                    final String s = r.toString();

                    // Checking enabled first avoids building the long message when logging is off.
                    if (debugLogger.enabled) {
                        debugLogger.log("PixelService", "Sending pixel " + uri.toString() + "\tEvent: " + eventDescription + "\tHTTP request: " + s);
                    }

                    final me.polar.mediavoice.a.h call = httpClient.a(r);
                    // The call is listed before a(...) is invoked on it, so either callback finds
                    // an entry to remove.
                    synchronized (this) {
                        calls.add(call);
                    }

                    call.a(new me.polar.mediavoice.a.k() {

                        @Override
                        public final void a(me.polar.mediavoice.a.w sameAsR, IOException e) {
                            if (debugLogger.enabled) {
                                debugLogger.log("PixelService",
                                    "Pixel failed" +
                                    "\tRequest: " + s + "\tEvent: " + eventDescription +
                                    "\tHTTP request: " + sameAsR.toString(), e);
                            }
                            boolean completed;
                            synchronized (PixelService.this) {
                                calls.remove(call);
                                completed = calls.size() <= 0;
                            }
                            if (completed) {
                                stopSelf();
                            }
                        }

                        @Override
                        public final void a(me.polar.mediavoice.a.z response) {
                            if (debugLogger.enabled) {
                                if (response.a()) {
                                    debugLogger
                                        .log("PixelService", "Successful pixel response" +
                                            "\tRequest: " + s + "\tEvent: " + eventDescription +
                                            "\tHTTP response: " + response.toString());
                                }
                                else {
                                    debugLogger
                                        .log("PixelService", "Failed pixel response" +
                                            "\tRequest: " + s + "\tEvent: " + eventDescription +
                                            "\tHTTP response: " + response.toString(),
                                            null);
                                }
                            }

                            /*
                             * Access body
                             * ===========
                             *
                             * If the pixel was successfully loaded, try read the body.
                             */

                            ab body = response.g_2;
                            // The body's source is looped on only for a successful response, until
                            // d() is true or an exception ends the loop. The body is closed either
                            // way.
                            if (response.a()) {
                                me.polar.mediavoice.b.f source = body.c();
                                try {
                                    // Both exception kinds end the loop quietly, so the close and
                                    // the bookkeeping below still run.
                                    while (!source.d()) {
                                        source.g(2048L);
                                    }
                                }
                                catch (EOFException e) {
                                    // Skipped whole body
                                }
                                catch (IOException e) {
                                    // Network error
                                }
                            }
                            try {
                                body.close();
                            }
                            catch (IOException e) {
                                // Ignored; the body is no longer needed
                            }

                            // Same bookkeeping as the IOException path. With two URIs in one
                            // intent, the first finished call leaves size 1 and the second leaves
                            // 0, so only the last one stops the service.
                            boolean completed;
                            synchronized (PixelService.this) {
                                calls.remove(call);
                                completed = calls.size() <= 0;
                            }
                            if (completed) {
                                stopSelf();
                            }
                        }
                    });
                }
            }
        }

        boolean idle;
        synchronized (this) {
            // The check runs under the lock because callbacks from earlier intents may be removing
            // calls at the same moment.
            idle = calls.isEmpty();
        }
        if (idle) {
            stopSelf();
        }

        // If the process is killed, the system does not restart the service to redeliver this
        // intent, so calls in flight then are not retried.
        return Service.START_NOT_STICKY;
    }
}
