/*
 * Colours an EditText's cursor and selection highlight: the Builder takes the EditText and a
 * colour (black unless setTint is called), build() makes the tint, and apply() puts it on the
 * view.
 */
package com.norneno.presentation.base.view

import android.graphics.Color
import android.os.Build
import android.widget.EditText
import androidx.annotation.ColorInt

/** Colours an EditText's cursor and text selection. */
class EditTextTint private constructor(private val editText: EditText, @ColorInt private val color: Int) {

    fun apply() {
        // Uses the colour's red, green and blue with alpha 80 of 255, so the selection shows a
        // see-through shade of the same colour.
        editText.highlightColor = Color.argb(80, Color.red(color), Color.green(color), Color.blue(color))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The cursor drawable can be reached only from Q on, so older devices get only the
            // highlight; mutate() keeps the tint off other views that share the drawable.
            editText.textCursorDrawable?.mutate()?.setTint(color)
        }
    }

    class Builder(private val editText: EditText) {
        private var color = Color.BLACK

        fun setTint(@ColorInt color: Int) = apply { this.color = color }

        fun build() = EditTextTint(editText, color)
    }
}
