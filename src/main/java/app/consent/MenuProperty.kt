package app.consent

/**
 * The preference centre's menu colours (the "menu" object of its UI data): normal, focused and
 * active background and text colours (split out of ConsentDataHelper, kind 5).
 */
class MenuProperty {
    @JvmField var color: String? = null
    @JvmField var textColor: String? = null
    @JvmField var focusColor: String? = null
    @JvmField var focusTextColor: String? = null
    @JvmField var activeColor: String? = null
    @JvmField var activeTextColor: String? = null

    override fun toString(): String =
        "TextProperty{menuColor=$color, menuTextColor='$textColor', focusColor='$focusColor', " +
            "focusTextColor='$focusTextColor', activeColor='$activeColor', activeTextColor='$activeTextColor'}"
}
