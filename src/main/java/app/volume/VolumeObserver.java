/*
 * Reacts to ContentObserver change notifications by handing work to its own single-thread
 * executor. Each submitted task is a TaskDispatcher of kind 29 that receives this observer, so
 * that task can reach the AudioManager, callback, VolumeState and lastVolume kept here. The
 * pending flag coalesces bursts of changes.
 */
package app.volume;

import app.dispatch.TaskDispatcher;

import background.VolumeState;

import app.ad.webbridge.VolumeCallback;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class VolumeObserver extends ContentObserver
{

    public final AtomicReference lastVolume;
    public final AtomicBoolean pending;
    public final ExecutorService executor;
    public final Handler handler;
    public final Context context;
    public final AudioManager audioManager;
    public final VolumeCallback callback;
    public final VolumeState state;

    public VolumeObserver(Handler handler, Context context, VolumeCallback callback, VolumeState state)
    {
        super(handler);
        // lastVolume starts at -1.0.
        lastVolume = new AtomicReference(Float.valueOf(-1.0F));
        pending = new AtomicBoolean(false);
        executor = Executors.newSingleThreadExecutor();
        this.handler = handler;
        this.context = context;
        // The "audio" service name is Context.AUDIO_SERVICE, which returns the AudioManager.
        audioManager = (AudioManager)context.getSystemService("audio");
        this.callback = callback;
        this.state = state;
    }

    public final void onChange(boolean selfChange)
    {
        // getAndSet tests and sets in one atomic step, so of several overlapping changes only the
        // first submits a task. A change that arrives while pending is already true submits
        // nothing.
        if(pending.getAndSet(true))
            return;

        executor.submit(new TaskDispatcher(this, 29));
    }

}
