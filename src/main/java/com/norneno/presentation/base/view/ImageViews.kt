package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An icon in a layout. */
class IconImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)

/**
 * Image view that keeps the proportions of a known image size, and in top-fill mode (scale type
 * MATRIX) scales the picture to fill the view from its top edge.
 */
class ScaledImageView(context: Context) : AppCompatImageView(context) {
    private var imageWidth = 0
    private var imageHeight = 0
    private var topFill = false

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        requestLayout()
    }

    fun setTopFill(enable: Boolean) {
        topFill = enable
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a known image size, measures normally.
        if (imageWidth <= 0 || imageHeight <= 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height follows the width and ignores the height spec: 300 wide with a 400×200 image
        // gives 150 high.
        setMeasuredDimension(width, width * imageHeight / imageWidth)
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val image = drawable
        // Scales by the larger ratio so the picture covers the view. The matrix only scales, so
        // the picture stays at the top left and any overflow is cut at the bottom or right.
        if (topFill && image != null && image.intrinsicWidth > 0 && image.intrinsicHeight > 0) {
            // For example, a 300×300 view with a 100×200 image scales by 3, giving 300×600 with
            // the lower half cut.
            val scale = maxOf((r - l).toFloat() / image.intrinsicWidth, (b - t).toFloat() / image.intrinsicHeight)
            imageMatrix = Matrix().apply { setScale(scale, scale) }
        }
        return super.setFrame(l, t, r, b)
    }
}
