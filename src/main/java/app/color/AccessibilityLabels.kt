package app.color

/**
 * One class for the small roles that stand under this name, told apart by the constructor used:
 * - no arguments: a label of the consent screens' UI properties, such as the close icon
 *   (CloseButtonProperty.imageProperty) and the back button: its [text], [color], [voiceOverText]
 *   and [visibility] (0 shown, 8 hidden);
 * - a view holder: the avatar screen's selection (UpdateAvatarActivity): the chosen [avatarUri], its
 *   [avatarType] (1 none, 2 uploaded, 3 default, the order of the names the screen saves) and the
 *   [viewHolder] that shows the current avatar.
 */
class AccessibilityLabels {

    @JvmField var text: Any? = null
    @JvmField var color: String? = null
    @JvmField var voiceOverText: String? = null
    @JvmField var visibility: Int = 0

    @JvmField var avatarUri: Any? = null
    @JvmField var avatarType: Int = 0
    @JvmField var viewHolder: Any? = null

    constructor()

    /** A selection with no avatar chosen yet. */
    constructor(viewHolder: Any?) {
        this.viewHolder = viewHolder
        this.avatarType = 1
    }
}
