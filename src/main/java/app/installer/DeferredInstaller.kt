package app.installer

import android.content.Context
import androidx.profileinstaller.ProfileInstaller
import java.util.concurrent.Executor

/**
 * Writes the app's baseline profile for the runtime, once per install, after start-up.
 */
object DeferredInstaller {
    @JvmField
    val DEFAULT_CALLBACK: ProfileInstaller.DiagnosticsCallback = object : ProfileInstaller.DiagnosticsCallback {
        override fun onDiagnosticReceived(code: Int, data: Any?) {
        }

        override fun onResultReceived(code: Int, data: Any?) {
        }
    }

    /**
     * The platform writes the profile only when it is missing for this install; force is not
     * offered by its public entry point.
     */
    @JvmStatic
    fun install(context: Context, executor: Executor, callback: ProfileInstaller.DiagnosticsCallback, force: Boolean) {
        ProfileInstaller.writeProfile(context, executor, callback)
    }
}
