/*
 * Binds a Topic2 row with an optional category label and a three-state check mark. Callers must
 * use bindView2, which stores the checked value and then delegates to the parent's bind. The plain
 * bind override always throws, so the parent's binding is reached only through super.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.feed.model.Topic2;
import app.imageloader.ImageLoader;
import com.zennezo.R;
import com.zennezo.ui.view.CheckedImageView;

public final class TopicViewHolder extends ArticleViewHolder3 {
    public final TextView textView;
    public final CheckedImageView checkedImage;
    public Boolean checked;

    public TopicViewHolder(View itemView, ImageLoader imageLoader,
                           ObjectActionListener objectListener, ParcelableActionListener parcelableListener) {
        super(itemView, imageLoader, objectListener, parcelableListener);
        textView = itemView.findViewById(R.id.section);
        checkedImage = itemView.findViewById(R.id.checked);
    }

    @Override
    public final void bind(Topic2 object) {
        throw new UnsupportedOperationException("Use #bindView(Topic, Boolean) instead");
    }

    public final void bindView2(Topic2 object, Boolean checked) {
        this.checked = checked;
        super.bind(object);
        // A null or empty category hides the section label instead of showing blank text.
        String groupType = object.category;
        if (!TextUtils.isEmpty(groupType)) {
            textView.setText(groupType);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // A null checked value disables the check mark and leaves its previous checked state. True
        // or false enables it and sets that state.
        if (checked != null) {
            checkedImage.setEnabled(true);
            checkedImage.setChecked(checked);
        } else {
            checkedImage.setEnabled(false);
        }
    }
}
