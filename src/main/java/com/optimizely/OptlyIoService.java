package com.optimizely;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.optimizely.database.EventDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * An intent service to serialize Optimizely IO operations. This honors {@link Intent} actions in
 * order to perform them. Supported actions are {@link #storeEventIntent(Context, String)}, {@link
 * #storeTsEventIntent(Context, String)}, {@link #flushTsEventsIntent(Context)}, {@link
 * #flushEventsIntent(Context)}, {@link #storeLogIntent(Context, String)}, {@link
 * #flushLogsIntent(Context)} and {@link #scheduleIntent(Context)}. All actions must be submitted
 * through separate intents with the helper methods specified.
 */
public class OptlyIoService extends IntentService {

  /**
   * Static and null unless set elsewhere. When set, it is counted down once for every intent
   * delivered, including null, unhandled and unknown ones.
   */
  private static CountDownLatch flushLatch;
  private IoController ioController;

  /**
   * As an IntentService, intents are handled one at a time on a single worker thread; that is what
   * serializes the IO.
   */
  public OptlyIoService() {
    super(OptlyIoService.class.getSimpleName());
  }
  /**
   * Craft an intent @return an intent configured to flush pending events in a background thread
   * Note: Only core events will be flushed through this method. See flushTsEventsIntent for time
   * series events.
   */
  public static Intent flushEventsIntent(Context context) {
    // A null context yields a null intent, so callers must check the result before starting the
    // service.
    Intent intent = context == null ? null : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.FLUSH_EVENTS");
    }
    return intent;
  }

  /**
   * Craft an intent @return an intent configured to flush pending events in a background thread
   * Note: Only time series events will be flushed through this method. See flushEventsIntent for
   * other events.
   */
  public static Intent flushTsEventsIntent(Context context) {
    Intent intent = context == null ? null : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.FLUSH_TS_EVENTS");
    }
    return intent;
  }

  /** Craft an intent @return an intent configured to flush pending logs in a background thread */
  public static Intent flushLogsIntent(Context context) {
    Intent intent = context == null ? null : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.FLUSH_LOGS");
    }
    return intent;
  }

  /**
   * Craft an intent @param context the application context @param eventData the encoded event
   * data @return an intent configured to store the event data to the SQL cache
   */
  public static Intent storeEventIntent(Context context, String eventData) {
    // A null context or null eventData yields a null intent, and nothing is queued.
    Intent intent = context == null || eventData == null
      ? null
      : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.STORE_EVENT");
      intent.putExtra("com.optimizely.io.extra.EVENT", eventData);
    }
    return intent;
  }

  /**
   * Craft an intent @param context the application context @param eventData the encoded time
   * series event data @return an intent configured to store the event data to the SQL cache
   */
  public static Intent storeTsEventIntent(Context context, String eventData) {
    Intent intent = (context == null || eventData == null)
      ? null
      : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.STORE_TS_EVENT");
      intent.putExtra("com.optimizely.io.extra.TS_EVENT", eventData);
    }
    return intent;
  }

  /**
   * Builds an intent that stores a log entry in optimizely_logs. It returns null under the same
   * conditions as storeEventIntent.
   */
  public static Intent storeLogIntent(Context context, String eventData) {
    Intent intent = (context == null || eventData == null)
      ? null
      : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.STORE_LOG");
      intent.putExtra("com.optimizely.io.extra.LOG", eventData);
    }
    return intent;
  }

  /**
   * Craft an intent @return an intent configured to reschedule the background flushes
   */
  public static Intent scheduleIntent(Context context) {
    Intent intent = context == null ? null : new Intent(context, OptlyIoService.class);
    if (intent != null) {
      intent.setAction("com.optimizely.io.action.SCHEDULE");
    }
    return intent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The controller is built once per service instance and shared by every intent it handles.
    EventStore eventStore = EventStore.getInstance(this);
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    ioController = new IoController(this, eventStore, alarmManager);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The database is closed only if onCreate got as far as creating the controller.
    if (ioController != null) {
      EventDatabaseHelper database = ioController.eventStore.database;
      database.getReadableDatabase().close();
      database.getWritableDatabase().close();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // onHandleIntent may receive a null intent; that case, and a missing controller, skip handling
    // but still reach the latch.
    if (intent != null && ioController != null) {
      IoController controller = ioController;
      String action = intent.getAction();
      controller.eventStore.log(false, "Optimizely Logging", "Handling intent with action: %s", new Object[]{action});
      switch (action) {
        case "com.optimizely.io.action.FLUSH_EVENTS": {
          controller.eventStore.eventFlusher.flush();
          break;
        }
        case "com.optimizely.io.action.FLUSH_TS_EVENTS": {
          controller.eventStore.tsEventFlusher.flush();
          break;
        }
        case "com.optimizely.io.action.FLUSH_LOGS": {
          controller.eventStore.logFlusher.flush();
          break;
        }
        case "com.optimizely.io.action.STORE_EVENT": {
          String eventData = intent.getStringExtra("com.optimizely.io.extra.EVENT");
          long id = controller.eventStore.database.insert(eventData, "optimizely_events");
          // Only ids greater than zero are logged as stored.
          if (id > 0L) {
            controller.eventStore.logDebug(OptlyIoService.class.getSimpleName(), "Stored event with id %d", Long.valueOf(id));
          }
          break;
        }
        case "com.optimizely.io.action.STORE_TS_EVENT": {
          String eventData = intent.getStringExtra("com.optimizely.io.extra.TS_EVENT");
          long id = controller.eventStore.database.insert(eventData, "optimizely_time_series_events");
          if (id > 0L) {
            controller.eventStore.logDebug(OptlyIoService.class.getSimpleName(), "Stored ts event with id %d", Long.valueOf(id));
          }
          break;
        }
        case "com.optimizely.io.action.STORE_LOG": {
          String logData = intent.getStringExtra("com.optimizely.io.extra.LOG");
          long id = controller.eventStore.database.insert(logData, "optimizely_logs");
          if (id > 0L) {
            controller.eventStore.logDebug(OptlyIoService.class.getSimpleName(), "Stored log with id %d", Long.valueOf(id));
          }
          break;
        }
        case "com.optimizely.io.action.SCHEDULE": {
          // Each flush intent is paired with its own integer, 1 for events, 2 for time series
          // events and 3 for logs.
          List<Pair<Integer, Intent>> alarms = new ArrayList<>();
          alarms.add(new Pair<>(Integer.valueOf(1), flushEventsIntent(controller.context)));
          alarms.add(new Pair<>(Integer.valueOf(2), flushTsEventsIntent(controller.context)));
          alarms.add(new Pair<>(Integer.valueOf(3), flushLogsIntent(controller.context)));
          IoController.scheduleAlarms(alarms, controller.alarmManager, controller.context);
          break;
        }
        default:
          break;
      }
    }
    // Optional latch counted down after every handled intent
    if (flushLatch != null) {
      flushLatch.countDown();
    }
  }
}
