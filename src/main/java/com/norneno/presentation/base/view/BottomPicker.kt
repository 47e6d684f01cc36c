/*
 * Shows a wheel of text labels built from a list, preselects a given item, and reports either the
 * chosen item or a cancel through callbacks. Each showPicker call replaces the wheel data and both
 * button listeners, so the last call's list and callbacks are the ones in effect.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.wheelPicker.WheelPicker

class BottomPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.custom_bottom_picker, this)
    }

    fun <T> showPicker(
        data: List<T>,
        selected: T?,
        itemToString: ((T) -> String)?,
        cancelListener: () -> Unit,
        selectListener: (T) -> Unit
    ) {
        // Labels come from itemToString when it is given and from toString otherwise, so wheel
        // position i always matches data[i].
        findViewById<WheelPicker>(R.id.picker_wheel).setData(data.map {
            itemToString?.invoke(it) ?: it.toString()
        })

        selected?.let {
            // indexOf compares with equals and returns the first match: for data [a, b, b] with
            // selected b, the wheel moves to position 1.
            val index = data.indexOf(selected)
            // A missing item (-1) is skipped, so the wheel keeps its current position.
            if (index >= 0)
                findViewById<WheelPicker>(R.id.picker_wheel).setCurrentItemPosition(index, false)
        }

        findViewById<BaseTextView>(R.id.picker_select).setOnClickListener {
            val selectedPosition = findViewById<WheelPicker>(R.id.picker_wheel).currentItemPosition
            // The bounds check drops the click when the wheel reports a position outside the list,
            // such as -1.
            if (selectedPosition >= 0 && data.size > selectedPosition) {
                selectListener.invoke(data[selectedPosition])
            }
        }

        findViewById<BaseTextView>(R.id.picker_cancel).setOnClickListener { cancelListener.invoke() }
    }

    fun showSimplePicker(data: List<String>,
                   selected: String?,
                   cancelListener: () -> Unit,
                   selectListener: (String) -> Unit) {
        showPicker(data, selected, null, cancelListener, selectListener)
    }
}
