/*
 * Immutable value of seven ints, with equals, hashCode and toString all covering every field.
 */
package app.calendar;

public final class TodoPalette {
    public final int background;
    public final int badgeBackground;
    public final int headerColor;
    public final int iconColor;
    public final int titleColor;
    public final int secondaryColor;
    public final int overdueColor;

    /**
     * Seven same-typed int parameters are stored unchecked. Keep call sites in this order, since a
     * swap compiles and only shows up at runtime.
     */
    public TodoPalette(int background, int badgeBackground, int headerColor, int iconColor, int titleColor, int secondaryColor, int overdueColor) {
        this.background = background;
        this.badgeBackground = badgeBackground;
        this.headerColor = headerColor;
        this.iconColor = iconColor;
        this.titleColor = titleColor;
        this.secondaryColor = secondaryColor;
        this.overdueColor = overdueColor;
    }

    /**
     * Identity gives true at once, and null or another type gives false. Otherwise every one of
     * the seven fields must match.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TodoPalette) {
                TodoPalette todoPalette = (TodoPalette) obj;
                if (background == todoPalette.background && badgeBackground == todoPalette.badgeBackground && headerColor == todoPalette.headerColor && iconColor == todoPalette.iconColor && titleColor == todoPalette.titleColor && secondaryColor == todoPalette.secondaryColor && overdueColor == todoPalette.overdueColor) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from background's hash times 31, threads badgeBackground through secondaryColor
        // with nested hashStep calls, and adds overdueColor's hash last.
        return Integer.hashCode(overdueColor) + common.DataClassSupport.hashStep(secondaryColor, common.DataClassSupport.hashStep(titleColor, common.DataClassSupport.hashStep(iconColor, common.DataClassSupport.hashStep(headerColor, common.DataClassSupport.hashStep(badgeBackground, Integer.hashCode(background) * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TodoPalette(background=");
        sb.append(background);
        sb.append(", badgeBackground=");
        sb.append(badgeBackground);
        sb.append(", headerColor=");
        sb.append(headerColor);
        sb.append(", iconColor=");
        sb.append(iconColor);
        sb.append(", titleColor=");
        sb.append(titleColor);
        sb.append(", secondaryColor=");
        sb.append(secondaryColor);
        sb.append(", overdueColor=");
        sb.append(overdueColor);
        sb.append(")");
        return sb.toString();
    }
}
