/*
 * Uses TypedValue's SP rule, so the result follows the font-size setting, and returns an unrounded
 * float rather than whole pixels.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * sp to pixel conversion with the user's font scale.
 */
public class DisplayUtils {

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
