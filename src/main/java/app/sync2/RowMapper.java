/*
 * Pairs building a SubscriptionStateCommandWrapper from a code and argument with mapping a cursor
 * row to a CursorMapper.
 */
package app.sync2;

import android.database.Cursor;

import data.CursorMapper;

public interface RowMapper {

    SubscriptionStateCommandWrapper createCommand(int code, Object arg);

    CursorMapper readRow(Cursor c);
}
