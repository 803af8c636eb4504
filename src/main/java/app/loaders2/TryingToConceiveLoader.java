package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

import app.sync2.TryingToConceive;
import app.util2.AppUtils;

/**
 * Loads the trying-to-conceive record of a user from {@link TryingToConceive#CONTENT_URI}.
 */
public final class TryingToConceiveLoader extends ConvertingCursorLoader {
    public static final Uri CONCEIVE_URI = AppUtils.appendLmParam(TryingToConceive.CONTENT_URI);


    public final long userId;

    /**
     * Convenience constructor.
     *
     * @param context for accessing resources.
     * @param userId  user id the record belongs to.
     * @param args the selection args
     */
    public TryingToConceiveLoader(
            Context context,
            long userId,
            String[] args) {
        // args fills the single "user_id=?" placeholder, so it must hold exactly one value. The
        // userId field is not used to build the selection.
        super(context, CONCEIVE_URI,
                TryingToConceiveCursorHelper.columnNames,
                "user_id=?",
                args,
                null);
        this.userId = userId;
        setUpdateThrottle(100L);
    }

    @Override
    public final Object convertCursor(Cursor c) {
        Object result = null;
        TryingToConceiveCursorHelper reader = new TryingToConceiveCursorHelper(c);
        // Only the first row is read. An empty cursor yields null.
        if (c.moveToFirst()) {
            result = reader.read(c);
        }
        return result;
    }
}
