/*
 * Immutable value of nine int settings, with equals, hashCode and toString each using every field
 * in declaration order.
 */
package app.calendar;

public final class ShiftPalette {
    public final int background;
    public final int rowBackground;
    public final int todayRowBackground;
    public final int relColor;
    public final int todayRelColor;
    public final int mdColor;
    public final int nameColor;
    public final int timeColor;
    public final int restColor;

    /**
     * All nine parameters are ints stored unchecked, so the compiler cannot catch swapped
     * arguments; keep call sites in this exact order.
     */
    public ShiftPalette(int background, int rowBackground, int todayRowBackground, int relColor, int todayRelColor, int mdColor, int nameColor, int timeColor, int restColor) {
        this.background = background;
        this.rowBackground = rowBackground;
        this.todayRowBackground = todayRowBackground;
        this.relColor = relColor;
        this.todayRelColor = todayRelColor;
        this.mdColor = mdColor;
        this.nameColor = nameColor;
        this.timeColor = timeColor;
        this.restColor = restColor;
    }

    /**
     * The same instance gives true, and null or a non-ShiftPalette gives false. Otherwise the
     * result is true only when all nine fields match.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ShiftPalette) {
                ShiftPalette shiftPalette = (ShiftPalette) obj;
                if (background == shiftPalette.background && rowBackground == shiftPalette.rowBackground && todayRowBackground == shiftPalette.todayRowBackground && relColor == shiftPalette.relColor && todayRelColor == shiftPalette.todayRelColor && mdColor == shiftPalette.mdColor && nameColor == shiftPalette.nameColor && timeColor == shiftPalette.timeColor && restColor == shiftPalette.restColor) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Starts from background's hash times 31, threads rowBackground through timeColor with nested
     * hashStep calls, and adds restColor's hash last. It reads the same nine fields that equals
     * compares.
     */
    public final int hashCode() {
        return Integer.hashCode(restColor) + common.DataClassSupport.hashStep(timeColor, common.DataClassSupport.hashStep(nameColor, common.DataClassSupport.hashStep(mdColor, common.DataClassSupport.hashStep(todayRelColor, common.DataClassSupport.hashStep(relColor, common.DataClassSupport.hashStep(todayRowBackground, common.DataClassSupport.hashStep(rowBackground, Integer.hashCode(background) * 31, 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        // Values print as plain decimal ints, so an int like 0xFF000000 appears as -16777216 in
        // the output.
        StringBuilder sb = new StringBuilder("ShiftPalette(background=");
        sb.append(background);
        sb.append(", rowBackground=");
        sb.append(rowBackground);
        sb.append(", todayRowBackground=");
        sb.append(todayRowBackground);
        sb.append(", relColor=");
        sb.append(relColor);
        sb.append(", todayRelColor=");
        sb.append(todayRelColor);
        sb.append(", mdColor=");
        sb.append(mdColor);
        sb.append(", nameColor=");
        sb.append(nameColor);
        sb.append(", timeColor=");
        sb.append(timeColor);
        sb.append(", restColor=");
        sb.append(restColor);
        sb.append(")");
        return sb.toString();
    }
}
