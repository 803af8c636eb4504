/*
 * Fetches a video for a feed entry by building a video command from the task's data key and type
 * plus the entry's name and displayable flag. It runs the command with the host's context and
 * returns the video with the entry's title copied onto it.
 */
package app.feeding.tasks;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.feeding.FeedingDispatcher;

import app.ads2.ContentEntry;
import app.bridge.status.ResultStatus;
import videos.VideoCommandFactory;
import com.zennezo.utils.network.NetworkUtils;

public final class FeedingDataTask extends FeedingCallable {

    public final String dataKey;
    public final String dataType;

    public FeedingDataTask(FeedingDispatcher factory,
                           ContentEntry entry,
                           String dataKey,
                           String dataType,
                           int placement) {
        super(factory, entry, placement);
        this.dataKey = dataKey;
        this.dataType = dataType;
    }

    @Override
    public Object call() throws Exception {
        var context = ((FeedingTaskHost)((FeedingDispatcher) this.context).target).context2;
        var entry = (ContentEntry) callback;
        var result = VideoCommandFactory.newVideoCommand(
                dataKey,
                dataType,
                entry.name,
                entry.isDisplayable()
        ).execute(context, null);

        var video = VideoCommandFactory.getVideo(result);
        // No video means failure: code 1 for a retryable status, else 2 for status 415, else 3,
        // the same mapping as UserProfileLoader.buildError.
        if (video == null) {
            var error = new CommandExecutionException(result.getString(ResultStatus.MESSAGE_KEY));
            var statusCode = result.getInt(ResultStatus.STATUS_CODE_KEY);
            error.errorCode = NetworkUtils.isRetryableStatus(statusCode) ?
                    1 :
                    (statusCode == 415 ?
                            2 :
                            3);
            throw error;
        }

        // The entry's title replaces whatever title the command returned.
        video.title = entry.title;
        return video;
    }
}
