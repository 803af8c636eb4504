package app.community;

import android.graphics.Canvas;
import android.view.Display;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.exoplayer.video.VideoFrameReleaseHelper;

import app.accessibility.ViewCommand;
import app.accessibility.ViewCommandArguments;
import supplier.AccountSupplier;
import app.loaders.ResolvingLoader;
import app.network.ResultListener;
import app.network2.AccountHelper;
import app.subtitle.CueSample;
import app.subtitle.CueSampleWriter;
import app.subtitle.TimedCues;
import app.taskloader.Loader;
import app.ad.webbridge.WebBridgeHelper;
import app.dialog.DialogTrackingDelegate;
import app.tracking4.ContentItem;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One class that serves many single-method callbacks. Each instance holds a target and a kind.
 * Methods with several cases choose the target's type by kind, so target must have the type that
 * kind expects, or the cast throws ClassCastException. Methods without a switch ignore kind.
 */
public final class DelegatingCallback implements AccountSupplier, ResultListener, AccountHelper,
        DefaultTrackSelector.TrackInfo.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        VideoFrameReleaseHelper.DisplayHelper.Listener, SynchronizationGuard.CriticalSection,
        BinarySearchSeeker.SeekTimestampConverter, OutputBuffer.Owner,
        com.google.android.exoplayer2.trackselection.TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        com.google.android.exoplayer2.video.VideoFrameReleaseHelper.DisplayHelper.Listener,
        ViewCommand, CanvasCompat.CanvasOperation, Deferred.DeferredHandler, Continuation {

    public final int kind;
    public final Object target;

    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onToggled(boolean isChecked) {
        Loader loader = (ResolvingLoader)target;
        if (isChecked) {
            loader.onContentChanged();
        } else {
            loader.getClass();
        }
    }

    @Override
    public void accept(Object item) {
        switch (kind) {
            case 6:
                {
                    TimedCues info = (TimedCues)item;
                    CueSampleWriter renderer = (CueSampleWriter)target;

                    renderer.getClass();

                    // Every cue batch is kept in samples. It is written only when no seek position
                    // is set (C.TIME_UNSET) or it starts at or after that position, so cues from
                    // before a seek stay stored but unwritten.
                    long presentationTimeUs = info.startTimeUs;
                    byte[] data = WebBridgeHelper.packToParcelBytes(info.cues, info.durationUs);
                    CueSample wrapped = new CueSample(data, presentationTimeUs);

                    renderer.samples.add(wrapped);
                    long lastResetPosition = renderer.seekTimeUs;
                    if (lastResetPosition == C.TIME_UNSET || info.startTimeUs >= lastResetPosition) {
                        renderer.writeSample(wrapped);
                    }
                }
                break;
            // Every kind other than 6 collects the cues into an ImmutableList.Builder.
            default:
                ((ImmutableList.Builder)target).add((TimedCues)item);
        }
    }

    @Override
    public List create(int rendererIndex, TrackGroup group, int[] supportedTrackIndices) {
        return DefaultTrackSelector.c((DefaultTrackSelector.Parameters)target, rendererIndex, group, supportedTrackIndices);
    }

    @Override
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition rt) {
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory)target, rt);
    }

    @Override
    public com.google.android.exoplayer2.trackselection.ExoTrackSelection createAdaptiveTrackSelection(com.google.android.exoplayer2.trackselection.ExoTrackSelection.Definition rt) {
        return com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory.a((com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory)target, rt);
    }

    @Override
    public Object execute() {
        // Kinds 14, 15 and 16 run the cleanup, the metrics load and the Uploader step. Every other
        // kind goes to WorkInitializer.
        switch (kind) {
            case 14:
                return ((EventStore)target).cleanUp();
            case 15:
                return ((ClientHealthMetricsStore)target).loadClientMetrics();
            case 16:
                return Uploader.c((Uploader)target);
            default:
                return WorkInitializer.a((WorkInitializer)target);
        }
    }

    @Override
    public Object get() {
        Object result;
        switch (kind) {
            // Kinds other than 0, 1 and 5 read the fragment's addressSyncHelper.
            default:
                result = ((PostalAddressCaptureFragment)target).addressSyncHelper;
                break;
            case 1:
                result = ((StateSource)target).state;
                break;
            case 5:
                {
                    // Kind 5 yields null when no trackable is set.
                    DialogTrackingDelegate delegate = (DialogTrackingDelegate)target;
                    ContentItem trackable = delegate.trackable;
                    result = trackable != null ? trackable.getAction2() : null;
                }
                break;
            case 0:
                result = ((UserServiceEntryCommand)target).state;
                break;
        }
        return result;
    }

    @Override
    public void handle(Provider t) {
        // Kind 25 goes to the native component proxy. Every other kind goes to the remote config
        // proxy.
        switch (kind) {
            case 25:
                CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy)target, t);
                break;
            default:
                RemoteConfigDeferredProxy.a((CrashlyticsRemoteConfigListener)target, t);
                break;
        }
    }

    @Override
    public void onDefaultDisplayChanged(Display defaultDisplay) {
        // Kind 13 targets the media3 helper. Other kinds target the exoplayer2 helper, which takes
        // the same display argument.
        switch (kind) {
            case 13:
                VideoFrameReleaseHelper.a((VideoFrameReleaseHelper)target, defaultDisplay);
                break;
            default:
                com.google.android.exoplayer2.video.VideoFrameReleaseHelper.a((com.google.android.exoplayer2.video.VideoFrameReleaseHelper)target, defaultDisplay);
                break;
        }
    }

    @Override
    public boolean perform(View v, ViewCommandArguments state) {
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView)target, v);
    }

    @Override
    public void releaseOutputBuffer(OutputBuffer editCodec) {
        SubtitleOutputBuffer buffer = (SubtitleOutputBuffer)editCodec;
        ((SimpleSubtitleDecoder)target).releaseOutputBuffer(buffer);
    }

    @Override
    public void run(Canvas view) {
        // Kind 23 draws through MaskableFrameLayout. Other kinds draw through NavigationView.
        switch (kind) {
            case 23:
                MaskableFrameLayout.b((MaskableFrameLayout)target, view);
                break;
            default:
                NavigationView.a((NavigationView)target, view);
                break;
        }
    }

    @Override
    public Object then(Task task) {
        // Kinds 27 and 28 expect a SessionReportingCoordinator and a CountDownLatch. Every other
        // kind expects a Runnable target.
        switch (kind) {
            case 27:
                return SessionReportingCoordinator.b((SessionReportingCoordinator)target, task);
            case 28:
                return Utils.a((CountDownLatch)target, task);
            default:
                return CrashlyticsWorker.d((Runnable)target, task);
        }
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {
        // Turns a time in microseconds into a FLAC sample number, the value the binary seek
        // compares against.
        return ((FlacStreamMetadata)target).getSampleNumber(timeUs);
    }
}
