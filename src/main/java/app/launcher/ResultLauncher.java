package app.launcher;

import androidx.webkit.internal.i_2;

/**
 * Launches an activity result contract with the given input.
 *
 * @param <I> input data to be passed to the contract.
 */
public abstract class ResultLauncher<I> {

    /**
     * In ResultLauncherImpl, the options reach the registry's dispatch unchanged.
     */
    public abstract void launch2(I input, i_2 activityOptions);
}
