package common;

/**
 * Helpers shared by the value classes' hashCode and toString.
 */
public final class DataClassSupport {
    private DataClassSupport() {
    }

    /**
     * One step of a data-class hash: adds the value's hash to the accumulated one, then multiplies.
     */
    public static int hashStep(int value, int accumulated, int multiplier) {
        return (accumulated + Integer.hashCode(value)) * multiplier;
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
