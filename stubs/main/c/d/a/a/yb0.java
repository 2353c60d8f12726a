package c.d.a.a;

/**
 * Stand-in for a class of the ads SDK (not served by any registry, and ad services are not
 * rebuilt): it only holds the static flag that Commons sets.
 */
public final class yb0 {
    public static boolean a;

    private yb0() {
    }
}
