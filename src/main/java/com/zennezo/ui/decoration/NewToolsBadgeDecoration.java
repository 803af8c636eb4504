/*
 * Shows the new badge on tool items that ToolsManager reports as new. When the manager reports no
 * new tools at all, badges are switched off for the whole list. getInstance builds the decoration
 * from the feeding-tools badge offset dimensions, with no reserved top space.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Tools;
import com.zennezo.ui.adapter.viewholder.ToolViewHolder;
import com.zennezo.utils.tools.ToolsManager;
import com.qualalia.view.R;

public class NewToolsBadgeDecoration extends NewBadgeDecoration {
    public final ToolsManager toolsManager;

    public NewToolsBadgeDecoration(@NonNull Context context,
                                   @Px int offsetX,
                                   @Px int offsetY,
                                   @Px int topSpace) {
        super(context, offsetX, offsetY, topSpace);
        this.toolsManager = ToolsManager.getInstance(context);
    }

    public static NewToolsBadgeDecoration getInstance(@NonNull Context context) {
        Resources res = context.getResources();
        int offsetX = res.getDimensionPixelOffset(R.dimen.new_badge_offset_horizontal_feeding_tools);
        int offsetY = res.getDimensionPixelOffset(R.dimen.new_badge_offset_vertical_feeding_tools);
        // A topSpace of 0 means getItemOffsets adds nothing, so the badge draws over the item's
        // own area.
        return new NewToolsBadgeDecoration(context, offsetX, offsetY, 0);
    }

    @Override
    public boolean hasNewBadge(@Nullable RecyclerView.ViewHolder viewHolder) {
        boolean newTool = false;
        // Any holder other than a ToolViewHolder gets no badge, including null, for which
        // instanceof is false.
        if (viewHolder instanceof ToolViewHolder) {
            Tools tool = ((ToolViewHolder) viewHolder).getTool();
            if (tool != null) {
                // Only a non-null tool is passed to the manager; an item without a tool shows no
                // badge.
                newTool = toolsManager.isNewTool(tool);
            }
        }
        return newTool;
    }

    @Override
    public boolean isSupported() {
        // Checked at the start of each onDrawOver pass, so badges stop being drawn on the next
        // redraw once the manager reports no new tools.
        return toolsManager.hasNewTools();
    }
}
