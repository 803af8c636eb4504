package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Locale;

/**
 * Opens a trimester's article from a link to it (the site's page of the first, second or third
 * trimester) in the article screen; any other link opens the app's start.
 */
public class DeepTrimesterArticleActivity extends BaseActivity {

    public static final String TAG = DeepTrimesterArticleActivity.class.getSimpleName();

    /**
     * The site paths of the trimesters' articles, first trimester first.
     */
    public static final String[] TRIMESTER_PATHS = {
            "~/pregnancy/first-trimester",
            "~/pregnancy/second-trimester",
            "~/pregnancy/third-trimester"
    };

    /**
     * The trimester (1 to 3) whose article the link is, whatever its host; 0 for any other link.
     */
    public static int getTrimesterPosition(@Nullable Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return 0;
        }
        String path = uri.getPath().toLowerCase(Locale.US);
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (int i = 0; i < TRIMESTER_PATHS.length; i++) {
            if (path.equals(TRIMESTER_PATHS[i].substring(1))) {
                return i + 1;
            }
        }
        return 0;
    }

    public static boolean isValidUri(@Nullable Uri uri) {
        return getTrimesterPosition(uri) != 0;
    }

    /**
     * The article's site URL of a trimester; null outside 1 to 3.
     */
    @Nullable
    public static String getTrimesterUrl(int trimester) {
        return trimester >= 1 && trimester <= TRIMESTER_PATHS.length
                ? ParcelWebUriUtils.toAbsoluteUrl(TRIMESTER_PATHS[trimester - 1])
                : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getTrimesterUrl(getTrimesterPosition(getIntent().getData()));
        Intent intent;
        if (url != null) {
            intent = new Intent(this, ArticleActivity.class).setData(Uri.parse(url));
        } else {
            intent = new Intent(this, StartupActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
