package g0;

/**
 * A schema record ordered by its name (a).
 */
public final class i_2 {
    public final String a;

    public i_2(String a) {
        this.a = a;
    }
}
