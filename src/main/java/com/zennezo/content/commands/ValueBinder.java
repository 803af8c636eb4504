/*
 * Callback contract for events about named items, their values and arrays, each closed by a
 * completion call, ending with a result handed back as a Bundle.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;

public interface ValueBinder {

    void onNewItem(String itemName);

    void onValue(String itemName, String parentName, String value);

    void onAddArray(String arrayName, String itemName);

    void onArrayComplete(String itemName);

    void onItemComplete(String itemName);

    void returnResult(Context context, Bundle result);

}
