package g0;

/**
 * A schema record ordered by its name (a).
 */
public final class k_2 {
    public final String a;

    public k_2(String a) {
        this.a = a;
    }
}
