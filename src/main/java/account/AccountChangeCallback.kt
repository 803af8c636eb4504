package account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.account.AccountListener
import com.zennezo.ui.BaseActivity
import com.zennezo.ui.StartupActivity

/**
 * Account changes for an activity; [kind] tells its role. Kind 7 (a [BaseActivity]): once the
 * account is gone (event 1), the activity closes and the app restarts at [StartupActivity] on a
 * new task, as BaseMenuActivity's listener does.
 */
class AccountChangeCallback(private val target: Any, private val kind: Int) : AccountListener() {

    override fun onAccountsChanged(context: Context, what: Int, data: Bundle?) {
        when (kind) {
            7 -> if (what == 1) {
                val activity = target as BaseActivity
                if (activity.account == null) {
                    activity.finish()
                    activity.startActivity(Intent(activity, StartupActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                }
            }
        }
    }
}
