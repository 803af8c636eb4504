/*
 * Builds and shows the notification settings screen as a flat list of blocks. The setters store
 * the system-settings flag and the two option lists. rebuildItems, also reached through
 * notifyFeedChanged, turns them into a general header, the pregnancy switch rows, a community
 * header and the community switch rows. The setters alone do not refresh the list, so one of those
 * two methods must run after them. Every holder receives internalCallback rather than the outside
 * Callback, and it forwards to whichever callback is currently set.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.NotificationPreferencesDropDownViewHolder;
import com.zennezo.ui.adapter.viewholder.NotificationPreferencesHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.NotificationPreferencesSwitchViewHolder;
import com.zennezo.ui.fragment.NotificationPreferencesFragment;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationPreferencesAdapter extends DiffUtilsAdapter {

    /**
     * The two onStateChanged overloads separate dropdown selection changes (AdapterView and id)
     * from switch toggles (CompoundButton and checked state); onSettingsClick carries the clicked
     * view and position.
     */
    public interface Callback {

        void onStateChanged(AdapterView<?> parent, int position, int id);

        void onStateChanged(CompoundButton buttonView, int position, boolean isChecked);

        void onSettingsClick(View view, int position);
    }

    /**
     * The two header types differ only in the inflated layout, and both bind a String title.
     */
    private final static int TYPE_HEADER = 0;

    private final static int TYPE_HEADER_SETTINGS = 1;

    public final static int TYPE_ENTRY_DROPDOWN = 2;

    public final static int TYPE_ENTRY_SWITCH = 3;

    public final LayoutInflater inflater;
    public final String generalHeader;
    public final String communityHeader;

    public Callback callback;

    /**
     * Read only by rebuildItems, where it selects the settings header type for the general header.
     */
    public boolean systemSettingsEnabled;

    public List<NotificationPreferencesFragment.SwitchOption> communityPushNotifications;
    public List<NotificationPreferencesFragment.SwitchOption> pregnancyNotifications;

    public List<SettingBlock<?>> items;

    /**
     * Appends one switch block per option, each with a background from BackgroundType.fromPosition
     * given the group's size and the option's index. Background position is therefore counted
     * within each group, not across the whole list. A null list adds nothing.
     */
    public final void addOptions(
            List<SettingBlock<?>> dataBlocks,
            List<NotificationPreferencesFragment.SwitchOption> options) {
        if (options != null) {
            int size = options.size();
            for (int i = 0; i < size; i++) {
                NotificationPreferencesFragment.SwitchOption option = options.get(i);
                BackgroundType background = BackgroundType.fromPosition(size, i);
                dataBlocks.add(new SettingBlock<>(TYPE_ENTRY_SWITCH, option, background));
            }
        }
    }

    public NotificationPreferencesAdapter(Context context) {
        // Header titles are resolved from resources once, at construction.
        this.generalHeader =
                context.getString(R.string.settings_header_notifications_general);
        this.communityHeader = context.getString(R.string.settings_header_notifications_community);
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * With two pregnancy options and one community option this yields five blocks: general header,
     * two switches, community header, one switch. The field is replaced before dispatchUpdates, so
     * the adapter already reports the new count.
     */
    public final void rebuildItems() {
        List<SettingBlock<?>> oldItems = items;
        List<SettingBlock<?>> items = new ArrayList<>();
        items.add(new SettingBlock<>(systemSettingsEnabled ? TYPE_HEADER_SETTINGS : TYPE_HEADER,
                generalHeader));
        addOptions(items, this.pregnancyNotifications);
        items.add(new SettingBlock<>(TYPE_HEADER, communityHeader));
        addOptions(items, this.communityPushNotifications);
        this.items = items;
        dispatchUpdates(oldItems, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // The block is looked up before the switch, so a bad position throws before any cast.
        SettingBlock<?> block = items.get(position);
        switch (viewType) {
            case TYPE_HEADER, TYPE_HEADER_SETTINGS -> {
                NotificationPreferencesHeaderViewHolder vh =
                        (NotificationPreferencesHeaderViewHolder) holder;
                vh.bindView((String) block.getData());
            }
            case TYPE_ENTRY_DROPDOWN -> {
                NotificationPreferencesDropDownViewHolder vh =
                        (NotificationPreferencesDropDownViewHolder) holder;
                // Only DropdownOptionBlock carries an enabled flag; any other block of this type
                // is bound as enabled.
                vh.bindView(
                        (NotificationPreferencesFragment.DropdownResOption) block.getData(),
                        (block instanceof DropdownOptionBlock
                                ? ((DropdownOptionBlock) block).isEnabled() : true),
                        block.getBackgroundType());
            }
            case TYPE_ENTRY_SWITCH -> {
                NotificationPreferencesSwitchViewHolder vh =
                        (NotificationPreferencesSwitchViewHolder) holder;
                vh.bindView(
                        (NotificationPreferencesFragment.SwitchOption) block.getData(),
                        block.getBackgroundType());
            }
            default -> throw new IllegalArgumentException("Not supported holder type: " + viewType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new NotificationPreferencesHeaderViewHolder(
                        inflater.inflate(R.layout.view_notification_header, parent, false),
                        internalCallback);
            case TYPE_HEADER_SETTINGS:
                return new NotificationPreferencesHeaderViewHolder(
                        inflater.inflate(R.layout.view_notification_header_setting, parent, false),
                        internalCallback);
            case TYPE_ENTRY_DROPDOWN:
                return new NotificationPreferencesDropDownViewHolder(
                        inflater.inflate(R.layout.view_notification_dropdown_setting, parent, false),
                        internalCallback);
            case TYPE_ENTRY_SWITCH:
                return new NotificationPreferencesSwitchViewHolder(
                        inflater.inflate(R.layout.view_notification_switch_setting, parent, false),
                        internalCallback);
            default:
                throw new IllegalArgumentException("No holder for type: " + viewType);
        }
    }

    /**
     * Holders keep this fixed delegate, so setCallback can swap or clear the listener later
     * without recreating holders, and events are dropped while no callback is set. Field
     * initializers run before the constructor body, so it exists before any holder is created.
     */
    public final Callback internalCallback = new Callback() {
        @Override
        public void onStateChanged(AdapterView<?> parent, int position, int id) {
            if (callback != null) {
                callback.onStateChanged(parent, position, id);
            }
        }

        @Override
        public void onStateChanged(CompoundButton buttonView, int position, boolean isChecked) {
            if (callback != null) {
                callback.onStateChanged(buttonView, position, isChecked);
            }
        }

        @Override
        public void onSettingsClick(View view, int position) {
            if (callback != null) {
                callback.onSettingsClick(view, position);
            }
        }
    };

    @Nullable
    public List<NotificationPreferencesFragment.SwitchOption> getCommunityPushNotifications() {
        return communityPushNotifications;
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch shows up as a
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public<T> T getItem(int position) {
        return (T) this.items.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getItemViewType();
    }

    public void notifyFeedChanged() {
        rebuildItems();
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void setCommunityPushNotifications(
            @Nullable List<NotificationPreferencesFragment.SwitchOption> community) {
        this.communityPushNotifications = community;
    }

    public void setPregnancyNotifications(
            @Nullable List<NotificationPreferencesFragment.SwitchOption> pregnancy) {
        this.pregnancyNotifications = pregnancy;
    }

    public void setSystemSettingsEnabled(boolean enabled) {
        this.systemSettingsEnabled = enabled;
    }

    /**
     * Equality compares the data (null-safe) and the view type but not backgroundType, and
     * areItemsTheSame reuses equals, so identity and content are one test. The two-argument
     * constructor leaves backgroundType null, which is how headers are built. getId is 0 for every
     * block.
     */
    public static class SettingBlock<T> extends DataBlockItemComparable<T> {

        public final int viewType;
        public BackgroundType backgroundType;

        public SettingBlock(int viewType, T value) {
            super(value);
            this.viewType = viewType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SettingBlock<?> that = (SettingBlock<?>) o;
            Object thatData = that.getData();
            T thisData = this.getData();
            if (thisData != null ? !thisData.equals(thatData) : thatData != null) {
                return false;
            }
            return this.viewType == that.viewType;
        }

        @Override
        public int hashCode() {
            int result = this.getData().hashCode();
            result = 31 * result + this.viewType;
            return result;
        }

        public SettingBlock(int viewType, T value, BackgroundType backgroundType) {
            super(value);
            this.viewType = viewType;
            this.backgroundType = backgroundType;
        }

        public BackgroundType getBackgroundType() {
            return backgroundType;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            return equals(other);
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public int getItemViewType() {
            return this.viewType;
        }
    }

    /**
     * Adds the enabled flag to content equality and hashCode, while areItemsTheSame calls
     * SettingBlock.equals and so ignores it. Toggling enabled therefore keeps the row's identity
     * but changes its content.
     */
    public static class DropdownOptionBlock
            extends SettingBlock<NotificationPreferencesFragment.DropdownResOption> {
        public boolean enabled;

        protected DropdownOptionBlock() {
            super(0, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            if (!super.equals(o)) {
                return false;
            }

            DropdownOptionBlock that = (DropdownOptionBlock) o;
            return (this.enabled == that.enabled);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + (this.enabled ? 1 : 0);
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            return super.equals(other);
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }
}
