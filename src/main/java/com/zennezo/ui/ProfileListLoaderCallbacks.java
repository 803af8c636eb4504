package com.zennezo.ui;

import android.os.Bundle;

import java.util.List;

import com.zennezo.utils.Outcome;

import app.ads2.Child;
import app.loaders2.ChildListLoader;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

/**
 * Loader 1 of the main screen's profile dropdown ({@link FilterMenuController#bindState}): the
 * children of the bound account row, sorted, become the dropdown's child rows. bindState disables
 * the rows before it starts the loader; they come back once the list has arrived.
 */
public final class ProfileListLoaderCallbacks implements LoaderCallbacks {
    public final FilterMenuController controller;

    public ProfileListLoaderCallbacks(FilterMenuController controller) {
        this.controller = controller;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != 1) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        // selectedId is the account's user row (-1 when signed out, which matches no child).
        long userId = controller.selectedId;
        ChildListLoader loader = new ChildListLoader(controller.activity, userId, "mUserId=?",
                new String[] {String.valueOf(userId)});
        loader.sorted = true;
        return loader;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        FilterMenuController controller = this.controller;
        // The loader delivers its list inside an Outcome (ConvertingCursorLoader's CursorResult).
        controller.setItems((List<Child>) ((Outcome) data).getValue());
        // The rows changed, so the popup's width is measured again.
        controller.reshowPopup();
        controller.updateTitle();
        controller.setButtonEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
