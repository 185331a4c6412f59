/*
 * Guards float arguments that must be finite numbers, throwing IllegalArgumentException with the
 * argument's name.
 */
package checks;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /**
     * Rejects a value that is NaN or infinite.
     */
    public static void checkArgument(String name, float value) {
        // NaN is checked first, so a NaN value gets the NaN message.
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException(name + " must not be NaN");
        }
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException(name + " must not be infinite");
        }
    }
}
