// Stand-in for android.databinding.DynamicUtil of the data-binding library, which no registry
// serves in the version the committed bindings were generated for. Written from the bindings'
// calls.
package android.databinding;

/**
 * Unboxing for binding expressions: a null boxed value gives the primitive's default.
 */
public class DynamicUtil {

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    public static float safeUnbox(Float boxed) {
        return boxed == null ? 0f : boxed;
    }

    public static double safeUnbox(Double boxed) {
        return boxed == null ? 0.0 : boxed;
    }
}
