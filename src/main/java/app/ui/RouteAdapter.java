/*
 * ListView adapter over a list of MediaRouter routes that shows each route's name in an inflated
 * row. Recycled rows are reused through a RouteItemHolder kept in the view's tag.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouter;

import java.util.List;

import app.util.HashUtils;

public class RouteAdapter extends BaseAdapter {
    /**
     * Must be set before the adapter is queried, since every method reads it directly.
     */
    public List routes;

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int i) {
        return routes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the hash of the route's string form, so two routes with equal strings
        // share an id.
        return ((MediaRouter.RouteInfo) routes.get(i)).toString().hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        RouteItemHolder holder;
        if (view == null) {
            view = HashUtils.inflate(parent, 2131624057, parent, false);
            holder = new RouteItemHolder();
            holder.title = view.findViewById(2131428031);
            view.setTag(holder);
        } else {
            holder = (RouteItemHolder) view.getTag();
        }
        MediaRouter.RouteInfo routeInfo = (MediaRouter.RouteInfo) routes.get(i);
        holder.title.setText(routeInfo.getName());
        return view;
    }
}
