/*
 * Parses the vector's compiled XML once, in the constructor, into a list of named paths, each with
 * its own Paint. draw() maps the viewport onto the bounds and paints the paths in XML order, so
 * later paths cover earlier ones. Changing a path's colour through findPath redraws the drawable,
 * while alpha and the colour filter go to every path's paint.
 */
package shared.icons.vector.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

/**
 * A vector drawable whose paths are found by their android:name and coloured one by one: it reads the
 * vector's XML (viewport, and each path's name, pathData and fillColor) and draws the paths scaled to its bounds.
 */
class PathVectorDrawable(context: Context, @DrawableRes id: Int) : Drawable() {
    /** One path of the vector. */
    inner class VectorPath(val name: String?, val path: Path, @ColorInt color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }

        fun setColor(@ColorInt color: Int) {
            paint.color = color
            invalidateSelf()
        }
    }

    private val paths = mutableListOf<VectorPath>()
    private val density = context.resources.displayMetrics.density
    /**
     * The viewport is 24 by 24 when the vector tag lacks these attributes.
     */
    private var viewportWidth = 24f
    private var viewportHeight = 24f

    init {
        val parser = context.resources.getXml(id)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "vector") {
                viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", viewportWidth)
                viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", viewportHeight)
            } else if (parser.name == "path") {
                paths.add(VectorPath(parser.getAttributeValue(ANDROID, "name"),
                    PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                    parser.getAttributeIntValue(ANDROID, "fillColor", Color.BLACK)))
            }
        }
        parser.close()
    }

    /**
     * The first path with that name is returned; paths without a name never match.
     */
    fun findPath(name: String): VectorPath? = paths.firstOrNull { it.name == name }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Scales viewport units to the bounds: a 24-unit viewport in 48 by 48 bounds draws at 2x.
        // Width and height scale separately, so uneven bounds stretch the image.
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        paths.forEach { canvas.drawPath(it.path, it.paint) }
        canvas.restore()
    }

    /**
     * At density 3, a 24-unit viewport gives 72 px.
     */
    override fun getIntrinsicWidth() = (viewportWidth * density).toInt()

    override fun getIntrinsicHeight() = (viewportHeight * density).toInt()

    /**
     * Alpha is written into each paint's colour, so a later setColor on a path replaces it.
     */
    override fun setAlpha(alpha: Int) = paths.forEach { it.paint.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) = paths.forEach { it.paint.colorFilter = colorFilter }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
