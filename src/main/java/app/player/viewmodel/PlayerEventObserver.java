/*
 * Lets one Observer class serve several LiveData sources of a PlaybackCoordinator, told apart by
 * the eventId given at construction. Ids 0 to 3 make the coordinator refresh its component states.
 * Every other id sets pauseState to TRUE and disables the UI; id 4 first stores the value as
 * currentItem, and id 6 first stores it as title.
 */
package app.player.viewmodel;

import androidx.lifecycle.Observer;

import app.stats.VideoFormat;

public final class PlayerEventObserver implements Observer {

    public final int eventId;
    public final PlaybackCoordinator owner;

    public PlayerEventObserver(PlaybackCoordinator owner, int eventId) {
        this.eventId = eventId;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object arg) {
        // The value must be a VideoFormat for id 4 and a String for id 6, or the cast throws
        // ClassCastException.
        switch (eventId) {
            case 0:
            case 1:
            case 2:
            case 3:
                owner.refreshComponentStates();
                break;

            case 4:
                PlaybackCoordinator fsm = owner;

                fsm.currentItem.setValue((VideoFormat) arg);
                fsm.pauseState.setValue(Boolean.TRUE);
                fsm.setUiEnabled(Boolean.FALSE);

                break;

            case 5:
                fsm = owner;
                fsm.pauseState.setValue(Boolean.TRUE);
                fsm.setUiEnabled(Boolean.FALSE);

                break;

            case 6:
                fsm = owner;
                fsm.title.setValue((String) arg);
                fsm.pauseState.setValue(Boolean.TRUE);
                fsm.setUiEnabled(Boolean.FALSE);
                break;

            default:
                fsm = owner;

                fsm.pauseState.setValue(Boolean.TRUE);
                fsm.setUiEnabled(Boolean.FALSE);
        }
    }
}
