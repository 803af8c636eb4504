package sync

import android.content.Context
import android.net.Uri
import app.breastfeeding.MediaCursorHelper
import app.bridge.status.ResultStatus
import app.community.UploadPrivateImageCommand
import com.zennezo.ui.feeding.AccountMediaSyncTask

/**
 * One upload of AccountMediaSyncTask (kind 4, the only one created): the entry's picked photo at
 * [localUri] becomes a private image of the task's account. Its media URI (the image id the
 * upload gives, as MediaCursorHelper writes media ids) goes into [uploaded] under the local URI;
 * a failed upload is recorded in [failed], which makes the task undo its uploads and fail.
 */
class PlayerPostTask(
    @JvmField val task: AccountMediaSyncTask,
    @JvmField val localUri: String,
    @JvmField val context: Context,
    @JvmField val uploaded: MutableMap<String, String>,
    @JvmField val failed: MutableMap<String, String>,
    @JvmField val kind: Int,
) : Runnable {

    init {
        require(kind == 4) { "Unsupported kind=$kind" }
    }

    override fun run() {
        val result = UploadPrivateImageCommand(task.account, Uri.parse(localUri)).execute(context, null)
        val imageId = result.getString("UploadPrivateImageCommand.URL")
        if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS && !imageId.isNullOrEmpty()) {
            uploaded[localUri] = MediaCursorHelper.mediaIdToUri(imageId)
        } else {
            failed[localUri] = localUri
        }
    }
}
