/*
 * Each constant carries a fixed string value that toString returns, so CLICK prints "click".
 */
package action;

public enum ActionType {
    CLICK("click"),
    INVITATION_ACCEPTED("invitationAccept");

    public final String value;

    ActionType(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
