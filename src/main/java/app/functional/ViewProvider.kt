/*
 * Returns the same View it was built with on every call.
 */
package app.functional

import android.view.View

class ViewProvider(private val view: View) : Function0<View> {
  override fun invoke(): View {
    return view
  }
}
