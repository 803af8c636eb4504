/*
 * Shows a screen for choosing between leaving the editor and previewing, and it only works when
 * the editor is ready. onCreate grabs the editor controller and module, or closes the activity if
 * the editor isn't ready. The two button handlers do nothing unless both of those fields were set.
 * The preview button first requests settings through the API, and only a successful reply starts
 * the preview.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.optimizely.d.EditorController;
import com.optimizely.d.EditorFactory;
import com.optimizely.f.ResultCallback;
import com.optimizely.g.R;

public class EditInfoActivity extends BaseActivity {

    EditorController editorController;
    OptimizelyEditorModule editorModule;
    /**
     * Read once, when the activity object is constructed, so every method here uses the same
     * shared instance.
     */
    Optimizely optimizely = Optimizely.getInstance();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_info);

        // When the editor is not ready, both fields stay null. That makes the button handlers
        // no-ops even if a click arrives before finish takes effect. finish does not end onCreate,
        // so the action bar title is still set.
        if (optimizely.isEditorReady()) {
            editorController = EditorFactory.create(this);
            editorModule = (OptimizelyEditorModule) optimizely.editorModule;
        } else {
            // If the editor was not ready when we wanted to load this activity, we should bail out.
            finish();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.edit_info_ab_title);
        }
    }

    public void onExitButtonClick(final View view) {
        if (editorController != null && editorModule != null) {
            editorModule.getPreviewManager().exit();
        }
    }

    public void onPreviewButtonClick(final View view) {
        if (editorController != null && editorModule != null) {
            // The mode switches to PREVIEW before the settings request is sent, not after it
            // succeeds.
            optimizely.mode = Optimizely.OptimizelyMode.PREVIEW;

            // Starts the preview once the preview settings have been fetched
            ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Posting to the view queues the start on the view's UI thread, whatever
                        // thread delivers the callback. The result argument is ignored; only
                        // success or failure matters.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                editorModule.getPreviewManager().startPreview();
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode) {
                        Toast.makeText(view.getContext(), "Unable to get preview settings", Toast.LENGTH_LONG).show();
                    }
                };
            optimizely.api.request(null, callback, false);
        }
    }
}
