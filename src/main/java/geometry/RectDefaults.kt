package geometry

import android.graphics.RectF

/** Default rectangles. */
object RectDefaults {
    val BASE_RECT = RectF()
}
