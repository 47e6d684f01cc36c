/*
 * Draws up to seven rows around currentItemPosition, the middle one in the primary colour. A drag
 * shifts the drawing, and lifting the finger turns the wheel by the rounded number of rows.
 * setData clamps the position without telling the listener. setSelectedItemPosition clamps,
 * ignores the current position and notifies the listener of real changes.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.core.extensions.getThemeColor
import com.NorneNo.KazanKamin.R
import kotlin.math.roundToInt

/**
 * A wheel of text items: a vertical drag turns it by whole rows, and the middle row is the
 * selected item. Each change of selection is reported to the listener.
 */
open class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private var data: List<Any?> = emptyList()
    private var listener: OnItemSelectedListener? = null
    private val selectedColor = context.getThemeColor(R.attr.colorPrimary)
    private val otherColor = context.getThemeColor(R.attr.colorIcon)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = resources.getDimension(R.dimen.wheel_text_size)
    }
    /**
     * Rows are twice the text size, so spacing follows textSize.
     */
    private val rowHeight get() = paint.textSize * 2
    private var dragStart = 0f
    private var dragOffset = 0f

    var currentItemPosition = 0
        private set

    init {
        // Tall enough for five rows.
        minimumHeight = (rowHeight * 5).roundToInt()
    }

    fun setData(data: List<*>) {
        this.data = data.toList()
        // Clamps the position to the new list without telling the listener. For example, position
        // 8 with 3 items becomes 2, and an empty list gives 0.
        currentItemPosition = currentItemPosition.coerceIn(0, maxOf(0, data.size - 1))
        invalidate()
    }

    /** Selects the row at position; the wheel turns there at once, animated or not. */
    fun setSelectedItemPosition(position: Int, @Suppress("UNUSED_PARAMETER") animated: Boolean) {
        if (data.isEmpty()) return
        val selected = position.coerceIn(0, data.size - 1)
        // Reselecting the current row reports nothing.
        if (selected == currentItemPosition) return
        currentItemPosition = selected
        invalidate()
        // A null item is reported as an empty string because the listener takes a non-null value.
        listener?.onItemSelected(this, data[selected] ?: "", selected)
    }

    fun setCurrentItemPosition(position: Int, animated: Boolean) = setSelectedItemPosition(position, animated)

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStart = event.y
                // Keeps a scrolling parent from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> dragOffset = event.y - dragStart
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Dragging down gives a positive offset and moves to earlier items. With a row
                // height of 80, an offset of 130 rounds from 1.625 to 2, so the position drops by
                // 2.
                val rows = (dragOffset / rowHeight).roundToInt()
                // Reset before selecting, so the next draw is centred again.
                dragOffset = 0f
                setSelectedItemPosition(currentItemPosition - rows, true)
            }
        }
        // Redraws on every event so the rows follow the finger.
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f + dragOffset
        for (row in -3..3) {
            // Rows outside the list stay blank at the ends.
            val item = data.getOrNull(currentItemPosition + row) ?: continue
            paint.color = if (row == 0) selectedColor else otherColor
            // Adding a third of the text size lowers the baseline so the text sits near the row's
            // centre.
            canvas.drawText(item.toString(), width / 2f, middle + row * rowHeight + paint.textSize / 3, paint)
        }
    }
}
