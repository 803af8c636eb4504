/*
 * Handle returned by dispatch; it ties the event to the task that sends it.
 */
package me.polar.mediavoice;

final class NativeAdEvent$1 implements EventHandle
{
    final NativeAdEvent event;
    final NativeAdEvent$DispatchTask task;

    NativeAdEvent$1(NativeAdEvent event, NativeAdEvent$DispatchTask task)
    {
        super();
        this.event = event;
        this.task = task;
    }
}
