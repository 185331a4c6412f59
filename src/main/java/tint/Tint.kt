package tint

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A tint to apply to a drawable: a colour list, a blend mode, or both.
 */
class TintSpec(@JvmField val tintList: ColorStateList?, @JvmField val tintMode: PorterDuff.Mode?) {
    val hasTintList: Boolean get() = tintList != null
    val hasTintMode: Boolean get() = tintMode != null
}

object TintApplier {
    /**
     * Tints [drawable] for [state] with [spec] (SRC_IN when no mode is given); a spec with neither
     * list nor mode clears the tint.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, spec: TintSpec, state: IntArray) {
        if (spec.hasTintList || spec.hasTintMode) {
            drawable.colorFilter = spec.tintList?.let {
                PorterDuffColorFilter(it.getColorForState(state, Color.TRANSPARENT), spec.tintMode ?: PorterDuff.Mode.SRC_IN)
            }
        } else {
            drawable.clearColorFilter()
        }
    }
}

object DrawableHelper {
    @JvmField
    val emptyInsets = Rect()

    /**
     * The blend mode of a tintMode attribute value, or [defaultMode] for an unknown value.
     */
    @JvmStatic
    fun parseTintMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? = when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}
