/*
 * Observer that copies each Boolean it receives into target's isMuted; both branch values take the
 * same path, so the int given at construction does not change the result.
 */
package app.player.viewmodel;

import androidx.lifecycle.Observer;

public final class BooleanForwarder implements Observer {
    public final int branch;
    public final PlayerViewModel target;

    public BooleanForwarder(PlayerViewModel playerViewModel, int i) {
        this.branch = i;
        this.target = playerViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.branch;
        Boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                this.target.isMuted.setValue(bool);
                break;
            default:
                this.target.isMuted.setValue(bool);
                break;
        }
    }
}
