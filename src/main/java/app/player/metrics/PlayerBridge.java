/*
 * Sends player commands as JavaScript strings through a script runner. The mode set at
 * construction decides what sendValue sends: orientation events in mode 0, quality changes
 * otherwise. Connection-type events are always sent as trigger events. Event payloads are built as
 * JSON objects and are dropped if building them fails.
 */
package app.player.metrics;

import androidx.annotation.NonNull;

import app.dispatch7.WebPlayerScriptRunner;

import org.json.JSONException;
import org.json.JSONObject;

import app.license.JsArgument;

public final class PlayerBridge {
	public final WebPlayerScriptRunner bridge;
	public final int mode;

	public PlayerBridge(@NonNull WebPlayerScriptRunner delegate, int mode) {
		this.mode = mode;
		bridge = delegate;
	}

	public void sendValue(int someValue) {
		switch (mode) {
			case 0:
				// Only 0 and 1 are accepted in mode 0; other values throw before any script runs.
				if (someValue < 0 || someValue > 1) {
					throw new IllegalArgumentException("Invalid Orientation supplied: " + someValue);
				}
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("o", someValue);
					String js = "playerInstance.trigger('mobile-sdk-lt', %s);";
					// For a value of 1 this yields playerInstance.trigger('mobile-sdk-lt',
					// {"o":1});.
					js = String.format(js, jsonObject);
					bridge.runScript(js, true);

				} catch (JSONException e) {

					// A JSON failure is printed and swallowed, so no script is sent and the caller
					// is not told.
					e.printStackTrace();

				}
				break;
			default:
				// In non-zero modes the value is passed unchecked; 3 becomes
				// playerInstance.setCurrentQuality(3);.
				String call = "setCurrentQuality(" + someValue + ");";
				bridge.runScript("playerInstance." + call, true, new JsArgument[0]);
				break;
		}

	}

	public void sendConnectionType(int someInt) {
		// Accepts 0 through 3 inclusive; for example, 2 sends {"cx":2} through the same trigger
		// event used for orientation.
		if (someInt < 0 || someInt > 3) {
			throw new IllegalArgumentException("Invalid Connection Type supplied: " + someInt);
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cx", someInt);
				String js = "playerInstance.trigger('mobile-sdk-lt', %s);";
				js = String.format(js, jsonObject);
				bridge.runScript(js, true);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
