/*
 * Holds one shared instance that tracks whether each tool is still marked new, and tells
 * registered listeners whether any new tool remains. getInstance builds the map once under a lock,
 * adding the registry builder tool only if remote config enables it at that first call; the map is
 * unmodifiable, so later config changes add nothing. markNotNew clears one tool's flag and then
 * notifies every observer through NEW_BADGE_STATE_OPERATION with the result of hasNewTools.
 */
package com.zennezo.utils.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.Tools;
import com.zennezo.utils.Observer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ToolsManager {

    public static final Object lock = new Object();
    @Nullable
    public static ToolsManager instance;

    public static final Observer.Operation<OnNewBadgeStateChangedListener, Boolean> NEW_BADGE_STATE_OPERATION =
            ToolsManager::notifyNewBadgeStateChanged;

    public final Observer<OnNewBadgeStateChangedListener> newBadgeObservers =
            new Observer<>(OnNewBadgeStateChangedListener.class);

    @NonNull
    public final Map<Tools, NewToolState> toolStates;

    public ToolsManager(@NonNull Map<Tools, NewToolState> states) {
        this.toolStates = states;
    }

    @NonNull
    public static ToolsManager getInstance(@NonNull Context context) {
        // The lock ensures concurrent first calls create just one instance.
        synchronized (lock) {
            if (instance == null) {
                final Map<Tools, NewToolState> states = new HashMap<>();
                if (RemoteConfigReader.getProvider(context).isRegistryBuilderToolEnabled()) {
                    states.put(Tools.REGISTRY_BUILDER, new RegistryBuilderTool(context));
                }
                instance = new ToolsManager(Collections.unmodifiableMap(states));
            }
            return instance;
        }
    }

    public void observerNewTools(@NonNull OnNewBadgeStateChangedListener listener) {
        newBadgeObservers.addObserver(listener);
    }

    public void removeNewToolsObserver(@NonNull OnNewBadgeStateChangedListener listener) {
        newBadgeObservers.deleteObserver(listener);
    }


    /**
     * True as soon as any tool reports new; an empty map gives false.
     */
    public boolean hasNewTools() {
        boolean res = false;
        for (NewToolState s : toolStates.values()) {
            if (s.isNew()) {
                res = true;
                break;
            }
        }
        return res;
    }

    public boolean isNewTool(@NonNull Tools tool) {
        final NewToolState s = toolStates.get(tool);
        return s != null && s.isNew();
    }

    /**
     * Observers are notified only when a tool actually goes from new to not new, so repeated calls
     * for the same tool notify once.
     */
    public void markNotNew(@NonNull Tools tool) {
        final NewToolState s = toolStates.get(tool);
        if (s != null && s.isNew()) {
            s.setNotNew();
            newBadgeObservers.notifyObservers(NEW_BADGE_STATE_OPERATION, hasNewTools());
        }
    }

    public static void notifyNewBadgeStateChanged(OnNewBadgeStateChangedListener listener, Boolean b) {
        // Boolean.TRUE.equals maps a null value to false.
        listener.onNewBadgeStateChanged(Boolean.TRUE.equals(b));
    }

    public interface OnNewBadgeStateChangedListener {
        void onNewBadgeStateChanged(boolean hasNew);
    }

    public void resetNewState() {
    }
}
