/*
 * Carries either a queue object or a styled-attributes array made by obtain. getColorStateList and
 * recycle cast typedArray to TypedArray, so they work only on a holder made by obtain. recycle
 * belongs last, after every read.
 */
package app.platform

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet

/**
 * Holds either the queue of sent settings messages ([queue]) or a styled-attributes array
 * ([typedArray]).
 */
class DataHolder(@JvmField var queue: Any? = null, @JvmField var typedArray: Any? = null) {
    fun getColorStateList(index: Int): ColorStateList? = (typedArray as TypedArray).getColorStateList(index)

    fun recycle() {
        (typedArray as TypedArray).recycle()
    }

    companion object {
        /**
         * obtain passes 0 as the default style resource, so only defStyleAttr and the set supply
         * styling.
         */
        @JvmStatic
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): DataHolder =
            DataHolder(typedArray = context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
    }
}
