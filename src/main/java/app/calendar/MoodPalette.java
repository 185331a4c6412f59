/*
 * Immutable value of four ints, with equals, hashCode and toString working field by field.
 */
package app.calendar;

public final class MoodPalette {
    public final int background;
    public final int primary;
    public final int secondary;
    public final int accent;

    /**
     * Values are stored without checks. All four are ints, so argument order is the only guard
     * against mixing them up.
     */
    public MoodPalette(int background, int primary, int secondary, int accent) {
        this.background = background;
        this.primary = primary;
        this.secondary = secondary;
        this.accent = accent;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MoodPalette) {
                MoodPalette moodPalette = (MoodPalette) obj;
                if (background == moodPalette.background && primary == moodPalette.primary && secondary == moodPalette.secondary && accent == moodPalette.accent) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Combines background, primary and secondary through nested hashStep calls and adds accent's
     * hash last. This covers the same four fields that equals compares.
     */
    public final int hashCode() {
        return Integer.hashCode(accent) + common.DataClassSupport.hashStep(secondary, common.DataClassSupport.hashStep(primary, Integer.hashCode(background) * 31, 31), 31);
    }

    public final String toString() {
        return "MoodPalette(background=" + background + ", primary=" + primary + ", secondary=" + secondary + ", accent=" + accent + ")";
    }
}
