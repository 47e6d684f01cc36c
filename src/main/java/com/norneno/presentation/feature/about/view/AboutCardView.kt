/*
 * Shows a titled card on a ShadowRoundedView, whose body is a ViewGroup that callers fill with
 * content views. The title and group views are looked up by id on first access. After adding
 * content, refreshLastChild hides the divider of whichever child is last at that moment.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KazanKamin.R
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import app.core.extensions.ViewUtils

class AboutCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleLazy: Lazy<View> = ViewUtils.bindView(this, R.id.about_card_title)
    private val groupLazy: Lazy<View> = ViewUtils.bindView(this, R.id.about_card_group)

    private val titleText: TextView get() = titleLazy.value as TextView
    val groupView: ViewGroup get() = groupLazy.value as ViewGroup

    var title: String?
        get() = titleText.text.toString()
        set(title) {
            titleText.text = title
        }

    fun addContent(view: View) {
        groupView.addView(view)
    }

    fun refreshLastChild() {
        // On an empty group the index is -1, so getChildAt returns null and the type check skips
        // it.
        val child = groupView.getChildAt(groupView.childCount - 1)
        if (child is HideableDivider) {
            child.hideDivider()
        }
    }
}
