/*
 * Callback that receives a changed list of items through one method.
 */
package app.listeners;

import java.util.List;

public interface ItemsListener
{

    public abstract void onItemsChanged(List list);
}
