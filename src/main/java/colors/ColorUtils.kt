package colors

/**
 * The consent UI data's colour choice by theme: the dark colour in dark mode (theme mode 11), the
 * light colour otherwise. A missing or empty colour of the chosen mode gives "", never the other
 * mode's colour.
 */
object ColorUtils {
    @JvmStatic
    fun getColorForMode(themeMode: Int, color: String?, colorDark: String?): String {
        val chosen = if (themeMode == 11) colorDark else color
        return if (com.lansano.otpublishers.headless.Internal.a_2.p(chosen)) "" else chosen!!
    }
}
