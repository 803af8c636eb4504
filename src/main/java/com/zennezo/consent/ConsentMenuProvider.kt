/*
 * Declares the hooks a consent implementation uses to add items to an options menu, handle a
 * selected item and prepare the menu.
 */
package com.zennezo.consent

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

interface ConsentMenuProvider {

    fun inflate(inflater: MenuInflater, menu: Menu)

    fun onOptionsItemSelected(context: Context, item: MenuItem): Boolean

    fun onPrepareOptionsMenu(menu: Menu): Boolean
}
