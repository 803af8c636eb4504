/*
 * Holds the visibility flags and colors of an app bar and fills them for one of two layouts chosen
 * by a type code. Each setter returns the instance so getAppBarState can chain them, and the
 * getters read the result.
 */
package com.zennezo.ui;

public class RegisterAppbarState {

    public boolean backgroundImageVisible;
    public boolean backgroundAnimationVisible;
    public boolean iconImageVisible;
    public boolean titleVisible;
    public boolean textVisible;
    public int iconColorExpanded;
    public int iconColorCollapsed;
    public int appbarColor;

    /**
     * Reuses the given state, or creates one when it is null. Both branches set every field, so
     * nothing from an earlier use survives. Type 16 shows only the background image; the expanded
     * icon uses textColor and the collapsed icon uses iconColor. Any other type hides the
     * background image, shows the icon image and text, and uses iconColor for both icon states.
     * Example: type 16 with iconColor 1 and textColor 2 gives expanded 2 and collapsed 1, while
     * type 0 gives 1 for both. appbarColor is copied in either case.
     */
    public static RegisterAppbarState getAppBarState(RegisterAppbarState state, int type, int iconColor, int textColor, int appbarColor, int appbarBg) {
        if (state == null) {
            state = new RegisterAppbarState();
        }
        boolean hasBackgroundImage = type == 16;
        if (hasBackgroundImage) {
            state.setIsBackgroundImageVisible(true).setIsBackgroundAnimationVisible(false)
                    .setIsIconImageVisible(false).setIsTitleVisible(false)
                    .setIsTextVisible(false).setIconColorExpanded(textColor)
                    .setIconColorCollapsed(iconColor).setAppbarColor(appbarColor);
        } else {
            state.setIsBackgroundImageVisible(false).setIsBackgroundAnimationVisible(false)
                    .setIsIconImageVisible(true).setIsTitleVisible(false)
                    .setIsTextVisible(true).setIconColorExpanded(iconColor)
                    .setIconColorCollapsed(iconColor).setAppbarColor(appbarColor);
        }
        return state;
    }

    /**
     * Returns this so calls can be chained, as the other setters do.
     */
    public final RegisterAppbarState setAppbarColor(int color) {
        this.appbarColor = color;
        return this;
    }

    public int getAppbarColor() {
        return this.appbarColor;
    }

    public int getIconColorCollapsed() {
        return iconColorCollapsed;
    }

    public int getIconColorExpanded() {
        return iconColorExpanded;
    }

    public boolean isBackgroundAnimationVisible() {
        return backgroundAnimationVisible;
    }

    public boolean isBackgroundImageVisible() {
        return backgroundImageVisible;
    }

    public boolean isIconImageVisible() {
        return iconImageVisible;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public RegisterAppbarState setIconColorCollapsed(int iconColorCollapsed) {
        this.iconColorCollapsed = iconColorCollapsed;
        return this;
    }

    public RegisterAppbarState setIconColorExpanded(int iconColorExpanded) {
        this.iconColorExpanded = iconColorExpanded;
        return this;
    }

    public RegisterAppbarState setIsBackgroundAnimationVisible(boolean backgroundAnimationVisible) {
        this.backgroundAnimationVisible = backgroundAnimationVisible;
        return this;
    }

    public RegisterAppbarState setIsBackgroundImageVisible(boolean backgroundImageVisible) {
        this.backgroundImageVisible = backgroundImageVisible;
        return this;
    }

    public RegisterAppbarState setIsIconImageVisible(boolean iconImageVisible) {
        this.iconImageVisible = iconImageVisible;
        return this;
    }

    public RegisterAppbarState setIsTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        return this;
    }

    public RegisterAppbarState setIsTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }
}
