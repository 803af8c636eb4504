package settings;

import emitter.BufferOption;

/** How many events the tracker's emitter gathers before it sends them in one request. */
public final class BufferConfiguration implements Configuration {
    public BufferOption bufferOption = BufferOption.Single;
}
