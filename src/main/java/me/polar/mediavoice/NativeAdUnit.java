package me.polar.mediavoice;

import android.content.Context;

import java.io.Serializable;

/**
 * Ad unit meta-data and ad loading factory.
 */
public abstract class NativeAdUnit implements Serializable {
    /**
     * Subclasses are serialized through this type. Changing this ID makes previously written
     * streams unreadable.
     */
    private static final long serialVersionUID = 1L;



    /**
     * Creates an {@link AdLoader} for this ad unit.
     *
     * @param listener load listener
     * @param context context
     * @param adListener ad listener
     * @param logger debug logger
     */
    abstract AdLoader load(
        AdLoadListener listener, Context context, AdListener2 adListener, DebugLogger logger);

    
    
    /**
     * @return native ad unit name
     */
    abstract String getName();

    /**
     * @return native ad unit type
     */   
    abstract String getType();
    
    /**
     * @return native ad unit ID
     */
    abstract String getId();

    /**
     * @return a new copy of this object
     */
    abstract NativeAdUnit copy();
}
