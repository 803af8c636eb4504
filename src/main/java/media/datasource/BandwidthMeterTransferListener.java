/*
 * Relays data-transfer callbacks to a DefaultBandwidthMeter so it can measure throughput; with a
 * null meter every callback does nothing.
 */
package media.datasource;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.Objects;

import y0.f_2;
import y0.i_2;
import y0.x_2;

public final class BandwidthMeterTransferListener implements x_2 {
    public final DefaultBandwidthMeter bandwidthMeter;

    public BandwidthMeterTransferListener(DefaultBandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public final void onBytesTransferred(f_2 dataSource, i_2 dataSpec, boolean isNetwork, int bytesTransferred) {
        // All four callbacks follow this pattern and pass the source, the spec and the network
        // flag through unchanged.
        DefaultBandwidthMeter meter = bandwidthMeter;
        if (meter != null) {
            meter.onBytesTransferred(dataSource, dataSpec, isNetwork, bytesTransferred);
        }
    }

    @Override
    public final void onTransferEnd(f_2 dataSource, i_2 dataSpec, boolean isNetwork) {
        DefaultBandwidthMeter meter = bandwidthMeter;
        if (meter != null) {
            meter.onTransferEnd(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public final void onTransferInitializing(f_2 dataSource, i_2 dataSpec, boolean isNetwork) {
        DefaultBandwidthMeter meter = bandwidthMeter;
        if (meter != null) {
            meter.onTransferInitializing(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public final void onTransferStart(f_2 dataSource, i_2 dataSpec, boolean isNetwork) {
        DefaultBandwidthMeter meter = bandwidthMeter;
        if (meter != null) {
            meter.onTransferStart(dataSource, dataSpec, isNetwork);
        }

        // Dereferences dataSpec, so a null spec throws here even when the meter is null.
        Objects.toString(dataSpec.a);
        String.valueOf(dataSpec.a);
    }
}
