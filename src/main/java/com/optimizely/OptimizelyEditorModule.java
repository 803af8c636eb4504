/*
 * Connects the app to the remote editor and drives edit and preview modes. A single shared
 * instance is assigned to the optimizely object. initialize builds the preview manager, and also
 * the screenshot helper when a view bridge was set beforehand. setupEditMode creates the editor
 * socket, registers message handlers by name, opens the WebSocket connection, and then blocks
 * until class loading finishes. setupPreviewMode does the class loading without a socket. Each
 * activity resume may carry an intent link that starts editing or a preview.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.d.SocketUrlProvider;
import com.optimizely.f.EditorSocket;
import com.optimizely.f.Screenshot;
import com.optimizely.f.a.a.ChangeVariationHandler;
import com.optimizely.f.a.a.ClearChangesHandler;
import com.optimizely.f.a.a.EditorStateHandler;
import com.optimizely.f.a.a.ExperimentHandler;
import com.optimizely.f.a.a.GetVariablesHandler;
import com.optimizely.f.a.a.GetViewHandler;
import com.optimizely.f.a.a.HighlightViewHandler;
import com.optimizely.f.a.a.PageInfoHandler;
import com.optimizely.f.a.a.ScreenshotHandler;
import com.optimizely.f.a.a.SetCodeTestHandler;
import com.optimizely.f.a.a.SetVariableHandler;
import com.optimizely.f.a.a.SetViewPropertyHandler;
import com.optimizely.f.a.a.StartPreviewHandler;
import com.optimizely.f.a.a.ViewHierarchyHandler;
import com.optimizely.f.a.a.ViewTreeHandler;
import com.optimizely.f.b.ConnectionOptions;
import com.optimizely.f.b.SocketConnectException;
import com.optimizely.f.b.WebSocketClient;
import com.optimizely.f.b.WebSocketConnector;
import com.optimizely.g.EditorUtils;
import com.optimizely.g.PreviewManager;
import com.optimizely.i.GestureHandler;
import com.optimizely.integration.ClassLoaderTask;
import com.optimizely.l.ExecutorProvider;
import com.optimizely.l.TaskRunner;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class OptimizelyEditorModule implements EditorModule {

    /**
     * Created lazily by sharedInstance and kept for the life of the process.
     */
    static OptimizelyEditorModule sharedInstance;
    PreviewManager previewManager;
    Screenshot screenshot;
    EditorSocket socket;
    Optimizely optimizely;
    private ViewEditorBridge viewModule;

    OptimizelyEditorModule(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * Only the first call's argument reaches the constructor; later calls reuse that instance.
     * Every call still assigns the instance to the passed object's editorModule field. For
     * example, a second call with object B makes B point at the instance that was built with
     * object A.
     */
    static synchronized OptimizelyEditorModule sharedInstance(Optimizely optimizely) {
        if (sharedInstance == null) {
            sharedInstance = new OptimizelyEditorModule(optimizely);
        }
        optimizely.editorModule = sharedInstance;
        return sharedInstance;
    }

    /**
     * Writes the static host that setupEditMode puts into the connection URI, so it affects every
     * EditorSocket.
     */
    private static void setSocketHost(String socketHost) {
        EditorSocket.host = socketHost;
    }

    public void setOptimizely(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public ViewEditorBridge getViewModule() {
        return viewModule;
    }

    @Override
    public void setViewModule(ViewEditorBridge viewModule) {
        this.viewModule = viewModule;
    }

    @Override
    public void initialize() {
        // Nothing is built without a controller. previewManager then stays null, and
        // getPreviewManager, onActivityResumed and getPreviewSettings all depend on it.
        if (optimizely.controller != null) {
            if (viewModule != null) {
                // The screenshot helper exists only if setViewModule ran before initialize.
                screenshot = new Screenshot(optimizely, this, viewModule);
            }
            previewManager = new PreviewManager(optimizely, this);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start() {
    }

    @Override
    public boolean sendMap(Map<String, Object> map) {
        // Becomes true only when socket.send returns normally.
        boolean result = false;
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                socket.send(map);
            } catch (NullPointerException e) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return result;
            } catch (IllegalStateException e) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.mode = Optimizely.OptimizelyMode.NORMAL;
                optimizely.resetMode();
                return result;
            }

            result = true;
        }

        return result;
    }

    /**
     * Has the same null-socket and exception handling as sendMap, but sends a Gson JsonObject.
     */
    public boolean sendObjectImmediate(JsonObject jsonObject) {
        boolean result = false;

        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                socket.send(jsonObject);
            } catch (NullPointerException e) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return result;
            } catch (IllegalStateException e) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.mode = Optimizely.OptimizelyMode.NORMAL;
                optimizely.resetMode();
            }

            result = true;
        }

        return result;
    }

    @Override
    public void socketBatchBegin() {
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message on null socket");
        } else {
            // Pairs with socketBatchEnd. Any IOException from the grouped messages is reported
            // when endBatch runs.
            socket.beginBatch();
        }
    }

    @Override
    public void socketBatchEnd() {
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                socket.endBatch();
            } catch (IOException e) {
                optimizely.log(true, "Optimizely Logging", "Error sending messages " + e.getLocalizedMessage());
            } catch (NullPointerException e) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            } catch (IllegalStateException e) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.mode = Optimizely.OptimizelyMode.NORMAL;
                optimizely.resetMode();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupEditMode() {
        // Editor setup runs before the socket exists, so the handlers below are built after it.
        EditorUtils.setupEditor(optimizely, viewModule, this);
        socket = new EditorSocket(optimizely.context, SocketUrlProvider.get(), optimizely);

        // Several handlers are registered under the single name getAll, so one incoming getAll
        // reaches page info, experiments, variables and, in edit mode, the view handlers too.
        socket.addHandler("getAll", new PageInfoHandler(optimizely, this));

        // Without editMode, only the name-based handlers outside this block are registered. None
        // of the view inspection, property or screenshot handlers are.
        if (optimizely.editMode) {
            socket.addHandler("getAll", new ClearChangesHandler(optimizely, this, viewModule));
            socket.addHandler("getAll", new ViewHierarchyHandler(optimizely, viewModule, this));
            // The getAll screenshot handler is added only when initialize created a screenshot
            // helper.
            if (screenshot != null) {
                socket.addHandler("getAll", new ScreenshotHandler(screenshot));
            }
            socket.addHandler("getView", new GetViewHandler(optimizely, viewModule, this));
            socket.addHandler("setViewProperty", new SetViewPropertyHandler(optimizely, viewModule));
            socket.addHandler("getScreenshot", new ScreenshotHandler(screenshot));
            socket.addHandler("highlightView", new HighlightViewHandler());
            socket.addHandler("getAll", new EditorStateHandler(this, viewModule));
            socket.addHandler("getAll", new ViewTreeHandler(viewModule));
        }
        socket.addHandler("clearChanges", new ClearChangesHandler(optimizely, this, viewModule));
        socket.addHandler("changeVariation", new ChangeVariationHandler(
            optimizely,
            viewModule,
            optimizely.project,
            optimizely.variables));
        socket.addHandler("getAll", new ExperimentHandler(optimizely.project));
        socket.addHandler("getAll", new GetVariablesHandler(optimizely.variables));
        socket.addHandler("setCodeTest", new SetCodeTestHandler(optimizely.project, optimizely));
        socket.addHandler("setVariable", new SetVariableHandler(optimizely.variables, optimizely));
        socket.addHandler("startPreview", new StartPreviewHandler(optimizely, this));

        // Connect to the socket server unless a connection already exists
        EditorSocket socket = this.socket;
        // A non-null client counts as an existing connection and is left alone. Each failure path
        // below resets client to null, so a later call attempts a fresh connection.
        if (socket.client == null) {
            try {
                socket.client = new WebSocketClient(socket.optimizely);
                ConnectionOptions options = new ConnectionOptions();
                options.connectTimeout = 5000;
                WebSocketConnector connector = socket.client;
                String path = String.format("socket/device?token=%s&device_id=%s", socket.token, socket.deviceId);
                connector.connect(new URI(String.format("https://%s/%s", EditorSocket.host, path)), socket, options);
            } catch (SocketConnectException e) {
                socket.optimizely.logMessage("OptimizelySocket", "Failed to connect to socket server with error %1$s",
                        e.getLocalizedMessage());
                socket.client = null;
            } catch (URISyntaxException e) {
                socket.optimizely.logMessage("OptimizelySocket", "Invalid URI format: %1$s", e.getLocalizedMessage());
                socket.client = null;
            }
        } else {
            socket.optimizely.logMessage("OptimizelySocket", "Socket is already connected");
        }

        ClassLoaderTask classLoader = new ClassLoaderTask(optimizely);
        classLoader.loadClasses = true;
        classLoader.cacheClasses = true;
        // get blocks the calling thread until class loading ends. A failure is only logged, and
        // setup carries on to the event flush.
        AsyncTask<Void, Void, Void> classLoaderTask = classLoader.executeOnExecutor(ExecutorProvider.getExecutor());
        try {
            classLoaderTask.get();
        } catch (InterruptedException | ExecutionException e) {
            optimizely.logWithCategory(
                false,
                ClassLoaderTask.class.getSimpleName(),
                e.getClass().getSimpleName(),
                "Unable to finish class loader task when starting edit mode");
        }
        // Pending events are flushed only after the class loading wait has finished.
        optimizely.eventDispatcher.flush();
    }

    public void tearDownEditMode() {
        // Only the WebSocket client is disconnected; the socket and its handlers stay in the
        // field.
        if (this.socket != null) {
            EditorSocket socket = this.socket;
            if (socket.client != null) {
                socket.client.disconnect();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupPreviewMode() {
        // Replaces any earlier task runner with a new one.
        optimizely.taskRunner = new TaskRunner();
        ClassLoaderTask classLoaderTask = new ClassLoaderTask(optimizely);
        classLoaderTask.cacheClasses = true;
        classLoaderTask.loadClasses = true;
        // The loader starts before setupEditor, so class loading overlaps editor setup. The get
        // call then waits for it.
        AsyncTask<Void, Void, Void> loader = classLoaderTask.executeOnExecutor(ExecutorProvider.getExecutor());
        EditorUtils.setupEditor(optimizely, viewModule, this);
        try {
            loader.get();
        } catch (InterruptedException | ExecutionException e) {
            optimizely.logWithCategory(
                false,
                ClassLoaderTask.class.getSimpleName(),
                e.getClass().getSimpleName(),
                "Unable to finish class loader task when starting preview");
        }
    }

    @Override
    public void sendScreenShotToEditor() {
        // Depends on initialize having run with a view bridge; otherwise screenshot is null.
        screenshot.capture();
    }

    @Override
    public void enableGesture(View view) {
        // Gestures are attached only when a view bridge exists.
        if (viewModule != null) {
            GestureHandler.attach(view, optimizely, this, viewModule);
        }
    }

    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EditorUtils.onResume(activity);
        Intent intent = activity.getIntent();
        Optimizely optimizely = this.optimizely;
        if (intent != null) {
            Uri linkData = intent.getData();
            // The link scheme must be optly followed by the project id; project 123 needs
            // optly123. The link host then picks the action, either edit or preview.
            if (linkData != null && String.format("optly%s", optimizely.getProjectId()).equals(linkData.getScheme())) {
                PreviewManager previewManager = getPreviewManager();
                String action = linkData.getHost();
                if ("edit".equals(action)) {
                    previewManager.startEdit();
                } else if ("preview".equals(action)) {
                    Map<String, String> settings = new HashMap<String, String>();
                    String lastSegment = linkData.getLastPathSegment();
                    if (lastSegment == null) {
                        optimizely.log(true, "LinkHandler", "Malformed preview URI: %s", linkData.toString());
                    } else {
                        String[] pairs = lastSegment.split("&");
                        for (String s : pairs) {
                            String[] kv = s.split("=");
                            if (kv.length > 1) {
                                settings.put(kv[0], kv[1]);
                            }
                        }
                        getPreviewManager().applySettings(settings);
                    }
                    // The preview starts even when the link was malformed and no settings were
                    // applied.
                    previewManager.startPreview();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EditorUtils.onPause(activity);
    }

    public PreviewManager getPreviewManager() {
        return this.previewManager;
    }

    public EditorSocket getSocket() {
        return socket;
    }

    public Screenshot getScreenshot() {
        return this.screenshot;
    }

    public Map<String, String> getPreviewSettings() {
        // Stored settings are a string under this key, defaulting to an empty JSON object when
        // none are saved.
        String rawSettings = getPreviewManager().storage.getString("com.optimizely.PREVIEW_SETTINGS", "{}");
        return PreviewManager.parseSettings(rawSettings);
    }

    @Override
    public void replayPreviewSettings() {
        // Clear the cache before re-applying the stored preview settings
        optimizely.api.cache.entries.clear();

        final Map<String, String> settings = getPreviewSettings();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            // setPreviewSetting takes the value first and the key second.
            Optimizely.setPreviewSetting(entry.getValue(), entry.getKey());
        }
    }
}
