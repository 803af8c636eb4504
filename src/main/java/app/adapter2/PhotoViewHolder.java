/*
 * Row holder for one photo that reacts to taps on the icon and on a second view. Neither tap does
 * anything until photoUri is set. An icon tap reaches the fragment through the callback held by
 * the delegate's ConsentListAdapter2 target. It then opens CommunityPhotosActivity with the
 * fragment's photo URIs, the action bar title and the index of the tapped photo. A tap on the
 * other view passes the URI to the callback's p method instead. Both paths stop quietly when the
 * callback is null.
 */
package app.adapter2;

import app.compat.BaseActivity;
import app.delegate2.Delegate;
import app.imageloader.ImageLoader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.feeding.JournalGenericItemFragment;

import java.util.ArrayList;

public final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final ImageView icon;
    public final ImageLoader listener;
    public final Delegate actionHandler;
    public Uri photoUri;

    public PhotoViewHolder(@NonNull View itemView, ImageLoader listener,
            Delegate actionHandler) {
        super(itemView);
        this.listener = listener;
        this.actionHandler = actionHandler;
        this.icon = (ImageView) itemView.findViewById(android.R.id.icon);
        this.icon.setOnClickListener(this);
        itemView.findViewById(2131429141).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        final Uri photoUri = this.photoUri;
        if (photoUri != null) {
            final int id = v.getId();
            Delegate actionHandler = this.actionHandler;
            if (id == android.R.id.icon) {
                androidx.core.view.e_2 cb = (androidx.core.view.e_2) ((ConsentListAdapter2) actionHandler.target).itemCallback_;
                if (null != cb) {
                    // Opens the photo gallery at the tapped photo
                    JournalGenericItemFragment fragment = (JournalGenericItemFragment) cb.b;
                    // The title may be null, and it then goes to fillArguments as null.
                    CharSequence title = ((BaseActivity) fragment.getActivity()).getSupportActionBar().getTitle();
                    ArrayList list = new ArrayList<>();
                    int length = fragment.photos.getUris().length;
                    // index stays 0 when there are no photos. It becomes -1 when photos exist but
                    // none of them matches the tapped URI.
                    int index = 0;
                    if (length > 0) {
                        for (int i = 0; i < fragment.photos.getUris().length; i++) {
                            list.add(fragment.photos.getUris()[i].toString());
                        }
                        String current = photoUri.toString();
                        int size = list.size();
                        // Linear search by string. For example, URIs a, b, c with the tapped URI b
                        // give index 1.
                        while (true) {
                            if (index >= size) {
                                index = -1;
                                break;
                            }
                            if (((String) list.get(index)).equals(current)) {
                                break;
                            }
                            index++;
                        }
                    } else {
                        list = new ArrayList<>();
                    }
                    Intent intent = new Intent(v.getContext(), CommunityPhotosActivity.class);
                    Bundle bundle = new Bundle(3);
                    // The list is converted to a String array of matching size for fillArguments.
                    String[] urls = (String[]) list.toArray(new String[list.size()]);
                    CommunityPhotosActivity.fillArguments(bundle, title != null ? title.toString() : null, index, urls);
                    intent.putExtras(bundle);
                    fragment.startActivity(intent);
                }
                // Returning here stops an icon tap from also reaching the callback call below.
                return;
            }
            androidx.core.view.e_2 cb = (androidx.core.view.e_2) ((ConsentListAdapter2) actionHandler.target).itemCallback_;
            if (null != cb) {
                cb.p(photoUri);
            }
        }
    }
}
