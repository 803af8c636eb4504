/*
 * Seeds the stored baby-size configuration from a JSON asset bundled with the app. run() takes the
 * SaveBabySizesConfigCommand lock and counts existing baby-size rows. Only when there are none, or
 * forceDefaults is set, does it parse the asset with BabySizesReader and pass the result to
 * saveSizes, which runs a SaveBabySizesConfigCommand synchronously. The outcome goes back as a
 * Status in the returned Bundle. The two flags are the only state written to the Parcel and
 * compared by equals and hashCode.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.net.Status;
import com.zennezo.net.commands.BabySizesReader;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SaveBabySizesLocalConfigCommand extends ServiceCommand {
    public static final String TAG = SaveBabySizesLocalConfigCommand.class.getName();
    public static final String ACTION = TAG + ".ACTION";
    /**
     * Load the bundled default config even if baby sizes are already stored.
     */
    public final boolean forceDefaults;
    /**
     * Passed on to SaveBabySizesConfigCommand whenever sizes are written.
     */
    public final boolean notifyChange;

    /**
     * Defaults: seed only when the table is empty, and notify on change.
     */
    public SaveBabySizesLocalConfigCommand() {
        this(false, true);
    }

    public SaveBabySizesLocalConfigCommand(boolean forceDefaults,
                                           boolean notifyChange) {
        this.forceDefaults = forceDefaults;
        this.notifyChange = notifyChange;
    }

    /**
     * Returns false without saving when babySizes is null or holds no entries. Otherwise it runs
     * the save command on the current thread through call() and returns true only if that
     * command's Status is SUCCESS.
     */
    public final boolean saveSizes(@Nullable BabySizes babySizes) {
        boolean r = (babySizes != null) && !babySizes.getBabySizes().isEmpty();
        if (r) {
            ServiceCommand cmd = new SaveBabySizesConfigCommand(babySizes, notifyChange);
            Bundle result = cmd.call(getContext());
            r = Status.getStatus(result) == Status.SUCCESS;
        }
        return r;
    }

    @NonNull
    @Override
    public Bundle run() {
        JsonReader reader = null;
        InputStream testInputStream = null;
        Bundle b = new Bundle();
        try {
            // Released in the finally block, so the row count and the save below both happen while
            // the lock is held.
            SaveBabySizesConfigCommand.lock();
            AssetManager am;
            boolean fastSave;
            // Already stored sizes count as success unless defaults are forced
            boolean r = true;
            Context context = getContext();
            ContentResolver cr = context.getContentResolver();
            int count = ContentProviderUtils
                    .getRowsCount(cr, WTEContentContract.BabySizes.CONTENT_URI);
            // For example, count 0 with forceDefaults false loads the asset, while count 12 with
            // forceDefaults false skips it; r then stays true and the status is 200.
            fastSave = count == 0 || forceDefaults;
            if (fastSave) {
                am = context.getAssets();
                testInputStream = am.open("json/baby_sizes_default_config.json",
                        AssetManager.ACCESS_STREAMING);
                reader = new JsonReader(
                        new InputStreamReader(testInputStream, StandardCharsets.UTF_8.name()));

                // A parse that yields null or an empty list makes saveSizes return false, which
                // ends as status 500.
                BabySizes babySizes = BabySizesReader.readBabySizes(reader);
                r = saveSizes(babySizes);
            }

            if (r) {
                Status.SUCCESS.setStatus(b, 200);
            } else {
                Status.ERROR.setStatus(b, 500);
            }
        } catch (IOException e) {
            // Failures to open the asset or read the JSON land here and are reported as status
            // 500.
            logException("Cannot read local config", e);
            Status.ERROR.setStatus(b, 500);
        } finally {
            // Runs on every path, so the lock is released and the reader and stream are closed
            // even when reading fails. Both are still null when no asset was opened.
            SaveBabySizesConfigCommand.unlock();
            IOUtils.closeQuietly(reader, testInputStream);
        }
        return b;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor, which reads forceDefaults first and
        // then notifyChange.
        ParcelCompat.writeBoolean(parcel, forceDefaults);
        ParcelCompat.writeBoolean(parcel, notifyChange);
    }

    @Override
    public int hashCode() {
        // Built from the same two flags that equals compares, so equal commands hash equally.
        return ObjectsCompat.hash(forceDefaults, notifyChange);
    }

    public SaveBabySizesLocalConfigCommand(Parcel parcel) {
        forceDefaults = ParcelCompat.readBoolean(parcel);
        notifyChange = ParcelCompat.readBoolean(parcel);
    }

    public static final Parcelable.Creator<SaveBabySizesLocalConfigCommand> CREATOR
            = new Parcelable.Creator<SaveBabySizesLocalConfigCommand>() {

        @Override
        public SaveBabySizesLocalConfigCommand createFromParcel(Parcel parcel) {
            return new SaveBabySizesLocalConfigCommand(parcel);
        }

        @Override
        public SaveBabySizesLocalConfigCommand[] newArray(int size) {
            return new SaveBabySizesLocalConfigCommand[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SaveBabySizesLocalConfigCommand command = (SaveBabySizesLocalConfigCommand) o;
        return forceDefaults == command.forceDefaults
                && notifyChange == command.notifyChange;
    }

    /**
     * Uses this class's ACTION string as the action passed to the parent's submit.
     */
    public void submit(Context context) {
        submit(context, ACTION);
    }
}
