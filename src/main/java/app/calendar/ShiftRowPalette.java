/*
 * Immutable value of six ints, with equals, hashCode and toString working field by field.
 */
package app.calendar;

public final class ShiftRowPalette {
    public final int background;
    public final int rowBackground;
    public final int dateColor;
    public final int nameColor;
    public final int timeColor;
    public final int accentColor;

    /**
     * Stores the six ints unchecked in declaration order. Since all share one type, swapped
     * arguments compile silently.
     */
    public ShiftRowPalette(int background, int rowBackground, int dateColor, int nameColor, int timeColor, int accentColor) {
        this.background = background;
        this.rowBackground = rowBackground;
        this.dateColor = dateColor;
        this.nameColor = nameColor;
        this.timeColor = timeColor;
        this.accentColor = accentColor;
    }

    /**
     * Returns true only for the same instance or for another ShiftRowPalette whose six fields all
     * match.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ShiftRowPalette) {
                ShiftRowPalette shiftRowPalette = (ShiftRowPalette) obj;
                if (background == shiftRowPalette.background && rowBackground == shiftRowPalette.rowBackground && dateColor == shiftRowPalette.dateColor && nameColor == shiftRowPalette.nameColor && timeColor == shiftRowPalette.timeColor && accentColor == shiftRowPalette.accentColor) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Begins with background's hash times 31, folds rowBackground, dateColor, nameColor and
        // timeColor through nested hashStep calls, then adds accentColor's hash.
        return Integer.hashCode(accentColor) + common.DataClassSupport.hashStep(timeColor, common.DataClassSupport.hashStep(nameColor, common.DataClassSupport.hashStep(dateColor, common.DataClassSupport.hashStep(rowBackground, Integer.hashCode(background) * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        // Builds the text by concatenation, showing all six fields as plain decimal ints in
        // declaration order.
        return "ShiftPalette(background=" + background + ", rowBackground=" + rowBackground + ", dateColor=" + dateColor + ", nameColor=" + nameColor + ", timeColor=" + timeColor + ", accentColor=" + accentColor + ")";
    }
}
