/*
 * Connects the editor to the on-screen views: it finds the views that the active experiment
 * variations target, applies property edits to them, tracks view goals, and reports fonts and
 * assets. The ID manager is created in the constructor. The view, asset and font managers are
 * created only by initialize, and only when the Optimizely instance has a context; until then
 * every method that reaches them fails. The editor module should be set before initialize, because
 * initialize hands the current value to the managers it builds. Property edits made through
 * setViewProperty build a per-view, per-property history in the property cache, and
 * resetViewChangeHistory empties that history.
 */
package com.optimizely;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.JSON.OptimizelyView;
import com.optimizely.assets.AssetManager;
import com.optimizely.executors.ExecutorProvider;
import com.optimizely.fonts.FontsManager;
import com.optimizely.fonts.FontsProvider;
import com.optimizely.integration.IntegrationViewSource;
import com.optimizely.utils.SocketUrlProvider;
import com.optimizely.utils.ValueEncoder;
import com.optimizely.views.TouchHandlerFactory;
import com.optimizely.views.ViewManager;
import com.optimizely.views.ViewPropertyCache;
import com.optimizely.views.ViewPropertyCache.PropertyStack;
import com.optimizely.views.ViewPropertyCache.PropertyValue;
import com.optimizely.views.ViewPropertyUpdater;
import com.optimizely.views.ViewUtils;
import com.optimizely.views.ids.ViewIdManager;
import com.optimizely.views.ids.ViewIdManager.ViewIdTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimizelyViewModule implements ViewEditorBridge {

  /**
   * Not read anywhere in this class; initialize takes its context from the Optimizely instance
   * instead.
   */
  Context context;
  Optimizely optimizely;
  ViewIdManager idManager;
  /**
   * Null until initialize runs with a non-null Optimizely context, like assets and fontsManager.
   */
  ViewManager views;
  AssetManager assets;
  FontsManager fontsManager;

  /**
   * Captured by the managers at initialize time, so a later setEditorModule does not reach
   * managers that already exist.
   */
  private EditorModule editorModule;
  /**
   * Singleton OptimizelyViewModule
   */
  static OptimizelyViewModule sharedInstance;

  /**
   * Only the reference is replaced; the ID manager built in the constructor keeps the Optimizely
   * instance it was given.
   */
  public void setOptimizely(Optimizely optimizely) {
    this.optimizely = optimizely;
  }

  private OptimizelyViewModule(Optimizely optimizely) {
    this.optimizely = optimizely;
    this.idManager = new ViewIdManager(this.optimizely, this);
  }

  OptimizelyViewModule(Context context, Optimizely optimizely) {
    this(optimizely);
    this.context = context;
  }

  /**
   * The first caller's Optimizely fixes the instance; later calls get that same module back even
   * when they pass a different Optimizely, and that Optimizely's viewModule is pointed at it.
   */
  static synchronized OptimizelyViewModule sharedInstance(Optimizely optimizely) {
    if (sharedInstance == null) {
      sharedInstance = new OptimizelyViewModule(optimizely);
    }
    optimizely.viewModule = sharedInstance;
    return sharedInstance;
  }

  /**
   * Track a goal.
   *
   * @param goal the name of the goal to track
   */
  public void trackViewGoal(String goal) {
    // A null goal name is ignored; any other name needs initialize to have run, because it goes
    // through the view manager's goal tracker.
    if (goal == null) {
      return;
    }
    views.goalTracker.trackGoal(goal);
  }

  @Override
  public void sendFonts() {
    fontsManager.sendFonts();
  }

  @Override
  public void sendViewToSocket(String viewId, boolean shouldLog) {
    views.sendView(viewId, shouldLog);
  }

  @Override
  public View rootView(Activity activity) {
    return ViewUtils.findRootView(activity);
  }

  @Override
  public boolean isViewOnScreen(View v, Optimizely optimizely) {
    return ViewUtils.isOnScreen(v, optimizely);
  }

  @Override
  public Rect getViewBoundsOnScreen(View v, boolean flipY, Optimizely optimizely) {
    return ViewUtils.getBoundsOnScreen(v, flipY, optimizely);
  }

  @Override
  public View.OnTouchListener getOnTouchListener(View view, Optimizely optimizely) {
    return TouchHandlerFactory.create(view, optimizely);
  }

  @Override
  public boolean isNormalModeTouchHandler(View.OnTouchListener listener) {
    return listener instanceof TouchHandlerFactory.NormalModeTouchHandler;
  }

  @Override
  public void setEditorModule(EditorModule editorModule) {
    this.editorModule = editorModule;
  }

  @Override
  public void initialize(OkHttpClient httpClient) {
    if (this.optimizely.context != null) {
      // The touch handler factory and the property cache both receive this module, so they call
      // back into it for IDs and views.
      this.views = new ViewManager(this.optimizely.context, this.optimizely, this, editorModule, new TouchHandlerFactory(this.optimizely, this, editorModule), new ViewPropertyCache(this));
      this.assets = new AssetManager(this.optimizely, this, editorModule, httpClient);
      this.fontsManager = new FontsManager(this.optimizely, this.optimizely.fontConfig, new FontsProvider(this.optimizely));
    }
  }

  /**
   * Set the Optimizely id for a view
   *
   * @param optimizelyId the Optimizely Id to associate with the view
   * @param view         the view to tag
   */
  public void setOptimizelyId(String optimizelyId, View view) {
    // Reachable only if a caller bypasses the constructors, which always create the ID manager.
    if (idManager == null) {
      return;
    }
    if (view != null) {
      // the id lives in a tag object stored under the id manager's tag key
      if (view.getTag(idManager.tagKey) == null) {
        // The tag object is created once per view; later calls only overwrite its ID, so a null
        // argument clears the ID but keeps the tag.
        view.setTag(idManager.tagKey, new ViewIdTag());
      }
      ((ViewIdTag) view.getTag(idManager.tagKey)).optimizelyId = optimizelyId;
    }
  }

  @Override
  public Activity getForegroundActivity() {
    return getViews().foregroundActivity;
  }

  @Override
  public void setForegroundActivity(Activity foregroundActivity) {
    views.foregroundActivity = foregroundActivity;
  }

  @Override
  public void handleViewGoal(String goalName) {
    views.goalTracker.trackGoal(goalName);
  }

  @Override
  public void resetViewChangeHistory() {
    ViewManager views = this.views;
    // Does nothing unless Optimizely is active and the editor is enabled.
    if (views.optimizely.isActive() && views.optimizely.isEditorEnabled()) {
      ViewPropertyCache propertyCache = views.propertyCache;
      // All keys are collected first and the stacks are emptied in a second pass. The map entries
      // themselves stay, so a later setViewProperty for the same property skips re-reading the
      // original value and starts from an empty stack.
      List<Pair<String, String>> changedProperties = new ArrayList<>();
      for (String viewId : propertyCache.history.keySet()) {
        for (String property : propertyCache.history.get(viewId).keySet()) {
          changedProperties.add(new Pair<>(viewId, property));
        }
      }
      for (Pair<String, String> pair : changedProperties) {
        if (pair.first != null && pair.second != null) {
          Map<String, PropertyStack> properties = views.propertyCache.history.get(pair.first);
          if (properties != null) {
            PropertyStack stack = properties.get(pair.second);
            if (stack != null) {
              stack.clear();
            }
          }
        }
      }
    }
  }

  @Override
  public void updateCurrentRootView(Activity activity) {
    ViewManager views = this.views;
    // The old root is cleaned up only in editor mode and not while Optimizely is restarting.
    if (views.optimizely.isActive() && views.optimizely.isEditorEnabled() && views.currentRootView != null && views.editorModule != null && Optimizely.getState() != Optimizely.State.RESTARTING) {
      ViewUtils.cleanUpRootView(views.currentRootView, views.editorModule, views.viewModule);
    }
    views.currentRootView = ViewUtils.findRootView(activity);
    // Active views are rebuilt from scratch for each new root. The view-to-experiment map is only
    // added to here.
    views.activeViews.clear();
    Map<String, OptimizelyExperiment> experiments = views.optimizely.experimentData.experiments;
    ViewIdManager idManager = views.viewModule.getIdManager();
    for (OptimizelyExperiment experiment : experiments.values()) {
      OptimizelyVariation activeVariation = experiment.getActiveVariation();
      if (activeVariation != null) {
        List<OptimizelyView> variationViews = activeVariation.getViews();
        if (variationViews != null) {
          for (OptimizelyView view : variationViews) {
            String optimizelyId = view.getOptimizelyId();
            if (optimizelyId != null) {
              String[] parts = ViewIdManager.parseId(optimizelyId);
              // ids that cannot be parsed are kept, parsed ones only when they belong to this activity
              if (parts == null || idManager.matchesActivity(activity, parts)) {
                views.activeViews.add(view);
                views.viewExperiments.put(view, experiment);
              }
            }
          }
        }
      }
    }
    List<OptimizelyView> activeViews = views.activeViews;
    IntegrationViewSource integrationViewSource = views.optimizely.integrationViewSource;
    // Indexes the activity's views before changes are applied, so lookups by ID can find them.
    idManager.indexViews(activity);
    // Integration views are appended without the activity filter used for experiment views.
    activeViews.addAll(integrationViewSource.getViews());
    if (views.currentRootView != null) {
      ViewTreeObserver viewTreeObserver = views.currentRootView.getViewTreeObserver();
      if (viewTreeObserver != null) {
        // A scroll listener is added to the new root's observer on every call.
        viewTreeObserver.addOnScrollChangedListener(views.scrollListener);
      }
      // Applies the active view changes to every view found under the new root.
      views.applyViewChanges(ViewUtils.getAllViews(views.currentRootView));
    }
    if (views.editorModule != null && views.optimizely.isEditorEnabled()) {
      views.editorModule.sendScreenShotToEditor();
    }
  }

  @Override
  public View getCurrentRootView() {
    return views.currentRootView;
  }

  @Override
  public void sendToEditor(EditorModule editorModule) {
    assets.send(editorModule);
  }

  @Override
  public void sendViewHierarchy(View rootView, Optimizely optimizely, ViewEditorBridge viewModule, EditorModule editorModule) {
    ViewUtils.sendViewHierarchy(rootView, optimizely, viewModule, editorModule);
  }

  @Override
  public String getOptimizelyId(View view) {
    return getIdManager().getOptimizelyId(view);
  }

  @Override
  public Map<String, Object> getFont(TextView textView) {
    FontsManager fontsManager = getFontsManager();
    Map<String, Object> font;
    // A null text view yields an empty, unmodifiable map.
    if (textView == null) {
      font = Collections.emptyMap();
    } else {
      Typeface typeface = textView.getTypeface();
      font = new HashMap<>();
      // Converts the pixel text size to density-independent points and truncates. For example, 42
      // px at density 3.0 gives 14, and 40 px at density 1.5 gives 26.
      font.put("pointSize", (int) (textView.getTextSize() / SocketUrlProvider.getDensity(fontsManager.optimizely.appContext)));
      if (typeface != null && fontsManager.fontNames.containsKey(typeface)) {
        font.put("fontName", fontsManager.fontNames.get(typeface));
      } else {
        // Covers a null typeface as well as one the fonts manager has no name for. The text view
        // is recorded in unsupportedFonts either way.
        font.put("fontName", "Unsupported-Custom");
        fontsManager.unsupportedFonts.put(textView, typeface);
      }
    }
    return font;
  }

  @Override
  public String getAssetName(View view) {
    AssetManager assets = getAssets();
    String optimizelyId = assets.viewModule.getIdManager().getOptimizelyId(view);
    // Returns an empty string when the view's ID has no asset name.
    return assets.assetNames.containsKey(optimizelyId) ? assets.assetNames.get(optimizelyId) : "";
  }

  @Override
  public void setViewProperty(String viewId, String property, JSONObject args) {
    ViewManager views = this.views;
    // A null viewId is ignored. args must not be null, since only JSONException is caught; a
    // missing "value" key ends up in the log with nothing changed.
    if (viewId != null) {
      try {
        Object value = args.get("value");
        ViewPropertyCache propertyCache = views.propertyCache;
        if (propertyCache.history.get(viewId) == null) {
          propertyCache.history.put(viewId, new HashMap<String, PropertyStack>());
        }
        Map<String, PropertyStack> properties = propertyCache.history.get(viewId);
        assert properties != null;
        // On the first edit of a property, the bottom of its stack holds the value read from the
        // first view with this ID, or null when no view matches.
        if (!properties.containsKey(property)) {
          // remember the original value of the property as the bottom of its history
          ViewManager cacheViews = propertyCache.viewModule.getViews();
          List<View> matchingViews = cacheViews.viewModule.getIdManager().getViewsById(viewId);
          PropertyValue originalValue = new PropertyValue(viewId, property,
              !matchingViews.isEmpty()
                  ? ViewPropertyUpdater.getProperties(matchingViews.get(0), cacheViews.optimizely, cacheViews.viewModule).get(property)
                  : null);
          properties.put(property, new PropertyStack(originalValue));
        }
        PropertyStack stack = properties.get(property);
        assert stack != null;
        // Rapid edits are merged: if the top entry is newer than the merge window, it is
        // overwritten instead of pushing a new one. With a 500 ms window, edits at 0 and 300 ms
        // share one entry, and an edit at 900 ms pushes a new one. Requiring size above 1 keeps
        // the original value from being overwritten.
        if (stack.size() > 1 && System.currentTimeMillis() - stack.peek().timestamp < propertyCache.mergeWindowMillis) {
          PropertyValue latest = stack.peek();
          assert latest != null;
          latest.value = value;
          latest.timestamp = System.currentTimeMillis();
        } else if (propertyCache.maxHistorySize > 0) {
          // Trims until the size is below the cap, so the stack never exceeds maxHistorySize after
          // the push. With a cap of 3 and a size of 3, one entry is removed and then one is
          // pushed.
          while (stack.size() >= propertyCache.maxHistorySize) {
            stack.removeLast();
          }
          stack.push(new PropertyValue(viewId, property, value));
        }
        // The value is decoded once per view, and each view registered under this ID is updated.
        for (View view : views.viewModule.getIdManager().getViewsById(viewId)) {
          ViewPropertyUpdater.setProperty(view, property, ValueEncoder.decode(value), views.optimizely, views.viewModule);
        }
        if (views.editorModule != null) {
          views.editorModule.sendScreenShotToEditor();
        }
      } catch (JSONException e) {
        views.optimizely.log(true, "OptimizelyViews", "failed to set property %1$s for view %2$s with exception %3$s",
            new Object[]{property, viewId, e.getLocalizedMessage()});
      }
    }
  }

  public void stopViewModule() {
  }

  @Override
  public boolean isAssetCached(Map assetData) {
    AssetManager assets = this.assets;
    // Reports true when the data is null or lacks "url" or "filename". It reports false only when
    // a named file is not in cachedFiles.
    if (assetData != null && assetData.containsKey("url") && assetData.containsKey("filename")) {
      String filename = (String) assetData.get("filename");
      if (!assets.cachedFiles.contains(filename)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void prepareAssets(Map assetData) {
    AssetManager assets = this.assets;
    if (assetData != null && assetData.containsKey("url") && assetData.containsKey("filename")) {
      String url = (String) assetData.get("url");
      String filename = (String) assetData.get("filename");
      if (!assets.cachedFiles.contains(filename)) {
        // The download runs on the shared executor with url and filename as its parameters; this
        // method returns before the download finishes.
        assets.new AssetDownloadTask().executeOnExecutor(ExecutorProvider.getExecutor(), new String[]{url, filename});
      }
    }
  }

  @Override
  public void loadGoals(List<OptimizelyGoal> goals, Map<String, OptimizelyExperiment> experiments, Map<String, Set<String>> goalExperimentMap) {

    ViewIdManager idManager = getIdManager();

    for (OptimizelyGoal goal : goals) {
      Set<String> experimentIdsForGoal = new HashSet<String>();
      List<String> experimentIds = goal.getExperimentIds();
      List<String> elementIds = goal.getElementIds();


      // A null list of experiment IDs also skips the goal, so skipped goals never appear in
      // goalExperimentMap.
      if (experimentIds == null || elementIds == null) { // skip goals with no elements
        continue;
      }

      if (TouchHandlerFactory.GoalType.MOBILE_TAP.value.equals(goal.getType())) {
        // update the mobile goal to use the tags that the views are already using
        List<String> newIds = new ArrayList<String>(goal.getElementIds().size());
        for (String elementId : goal.getElementIds()) {
          String[] parts = ViewIdManager.parseId(elementId);
          // Only IDs that parse into two non-null parts are rewritten, as the normalized first
          // part, "@", and the second part; any other ID is kept unchanged.
          if (parts != null && parts[0] != null && parts[1] != null) {
            elementId = SocketUrlProvider.normalizeId(parts[0]) + "@" + parts[1];
          }
          newIds.add(elementId);
        }
        goal.setElementIds(newIds);
      } else if (TouchHandlerFactory.GoalType.MOBILE_VIEW.value.equals(goal.getType())) {
        List<String> newIds = new ArrayList<String>(goal.getElementIds().size());
        for (String elementId : goal.getElementIds()) {
          // For view goals, the whole element ID is normalized.
          newIds.add(SocketUrlProvider.normalizeId(elementId));
        }
        goal.setElementIds(newIds);
      }

      // Experiment IDs not in the experiments map are dropped, so a goal can map to an empty set.
      for (String experimentId : experimentIds) {
        if (experiments.containsKey(experimentId)) {
          experimentIdsForGoal.add(experimentId);
        }
      }

      Long goalId = goal.getId();
      // Goals without an ID are not recorded, and a repeated goal ID replaces the earlier entry.
      if (goalId != null) {
        goalExperimentMap.put(Long.toString(goalId), experimentIdsForGoal);
      }
    }
  }

  public FontsManager getFontsManager() {
    return fontsManager;
  }

  public ViewManager getViews() {
    return views;
  }

  public ViewIdManager getIdManager() {
    return idManager;
  }

  public AssetManager getAssets() {
    return assets;
  }
}
