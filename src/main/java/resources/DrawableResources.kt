/*
 * Resolves a drawable resource id through the given context's theme.
 */
package resources

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableResources {
    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
