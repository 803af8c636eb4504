/*
 * Receives the result of the child update that SkinToneDialogFragment starts in baby mode. On a
 * TRUE result it reads the saved tone from the ChildUpsertLoader's updated child, passes it to the
 * dialog's host, and dismisses the dialog; any other result leaves the dialog open. The host must
 * be a NativeArticleFragment2, because it is cast to that type.
 */
package app.dialog2;

import androidx.loader.app.LoaderManager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.ChildUpsertLoader;
import app.loaders2.SyncResult2;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.utils.CommonUtils;

public final class SkinToneSaveCallback extends ChildUpdateLoaderBase {
    public final SkinToneDialogFragment dialog;

    public SkinToneSaveCallback(@NonNull SkinToneDialogFragment dialog,
                                @NonNull Context context, @NonNull androidx.loader.app.LoaderManager loaderManager) {
        super(context, loaderManager);
        this.dialog = dialog;
    }

    @Override
    public final void onResult(@NonNull app.taskloader.Loader loader, @Nullable SyncResult2 data) {
        // On success pass the saved tone to the host and close this dialog
        if (data != null && Boolean.TRUE.equals(data.value)) {
            final SkinToneDialogFragment dialog = this.dialog;
            final String key = SkinToneDialogFragment.SELECTED_TONE_ID_KEY;
            String toneId = ((ChildUpsertLoader) loader).updated.fetalSkinToneId;
            DialogHost host = CommonUtils.requireCallbackHost(dialog, DialogHost.class);
            CommonUtils.getTargetRequestCode(dialog);
            NativeArticleFragment2 articleHost = (NativeArticleFragment2) host;
            // A null tone is reported as an empty string, so a cleared tone yields "".
            articleHost.onSaveSkinTone(TextUtils.isEmpty(toneId) ? "" : toneId);
            dialog.dismiss();
        }
    }

    @Override
    public final void onLoaderRemoved(int type) {
    }
}
