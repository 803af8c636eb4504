package events;

import app.feeding.json.FeedingAccountItem;
import supplier.AccountSupplier;

/**
 * Hands the account of a tracker sync command to its authenticators. kind names the command
 * family (8: the tracker's); each reads the command's account.
 */
public final class FeedingEventHandler implements AccountSupplier {
    public final FeedingAccountItem item;
    public final int kind;

    public FeedingEventHandler(FeedingAccountItem item, int kind) {
        this.item = item;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return item.account;
    }
}
