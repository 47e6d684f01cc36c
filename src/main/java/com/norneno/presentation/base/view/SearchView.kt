/*
 * Provides a toolbar-styled search bar that inflates its own layout, colors its text field from
 * theme attributes, and forwards focus and text changes to optional callbacks. Expanding and
 * collapsing go through setExpanded, which also moves focus and the keyboard and then reports the
 * new state. The bar's height follows the screen orientation. The current orientation is cached in
 * a field, set once after inflation, and updated only when a configuration change brings a
 * different one.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.extensions.getColorAttr
import app.core.extensions.hide
import app.core.extensions.hideKeyboard
import app.core.extensions.onTextChanged
import app.core.extensions.setVisible
import app.core.extensions.show
import app.core.extensions.showKeyboard
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.view.base.BaseEditText

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var onQueryTextFocusChangeListener: ((SearchView, hasFocus: Boolean) -> Unit)? = null
    var onQueryTextChanged: ((String) -> Unit)? = null
    var onExpandedChanged: ((Boolean) -> Unit)? = null
    /**
     * Cached so that onConfigurationChanged can skip changes that keep the same orientation.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED
    /**
     * Read from resources on first use, then reused for every later height update.
     */
    private val landscapeHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape) }
    private val portraitHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait) }

    private fun updateHeight(orientation: Int) {
        val layoutParams = findViewById<RelativeLayout>(R.id.search_container).layoutParams
        if (layoutParams != null) {
            // Only landscape gets the landscape height; portrait and undefined both take the
            // portrait height.
            layoutParams.height = when {
                orientation != Configuration.ORIENTATION_LANDSCAPE -> portraitHeight
                else -> landscapeHeight
            }
            // Assigning the params back makes the container lay out with the new height. The
            // orientation is stored only on this path, so when the params are missing the change
            // is retried on the next configuration change.
            findViewById<RelativeLayout>(R.id.search_container).layoutParams = layoutParams
            this.orientation = orientation
        }
    }

    init {
        inflate(context, R.layout.custom_search_view, this)
        setBackgroundColor(context.getColorAttr(R.attr.colorToolbar))
        findViewById<BaseEditText>(R.id.search_edit).setHintTextColor(context.getColorAttr(R.attr.colorToolbarTextLight))
        val textColor = context.getColorAttr(R.attr.colorToolbarText)
        // If tinting fails, the error is logged and the field keeps its default tint, so the view
        // is still built.
        try {
            EditTextTint.Builder(findViewById<BaseEditText>(R.id.search_edit))
                .setTint(textColor)
                .build().apply()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        findViewById<BaseEditText>(R.id.search_edit).setOnFocusChangeListener { v, hasFocus ->
            onQueryTextFocusChangeListener?.invoke(this@SearchView, hasFocus)
        }
        findViewById<BaseEditText>(R.id.search_edit).onTextChanged { onQueryTextChanged?.invoke(it) }
        // An empty query collapses the search, otherwise the query is cleared
        findViewById<IconImageView>(R.id.search_close).setOnClickListener { if (query.isEmpty()) setExpanded(false) else query = "" }
    }

    /**
     * The callback fires after focus, keyboard and visibility are updated, so listeners see the
     * final state; collapsing also empties the text.
     */
    fun setExpanded(expand: Boolean) {
        if (expand) {
            findViewById<BaseEditText>(R.id.search_edit).requestFocus()
            findViewById<BaseEditText>(R.id.search_edit).showKeyboard()
            this.show()
            onExpandedChanged?.invoke(expand)
        } else {
            findViewById<BaseEditText>(R.id.search_edit).clearFocus()
            findViewById<BaseEditText>(R.id.search_edit).hideKeyboard()
            findViewById<BaseEditText>(R.id.search_edit).setText("")
            this.hide()
            onExpandedChanged?.invoke(expand)
        }
    }

    fun setDividerVisible(show: Boolean) {
        findViewById<View>(R.id.searchDivider).setVisible(show)
    }

    fun getEditView(): EditText = findViewById<BaseEditText>(R.id.search_edit)

    var query: String
        get() = findViewById<BaseEditText>(R.id.search_edit).text.toString()
        set(value) {
            findViewById<BaseEditText>(R.id.search_edit).setText(value)
        }

    /**
     * Only a switch to a different orientation resizes the bar; a null configuration changes
     * nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            val newOrientation = newConfig.orientation
            if (orientation == newOrientation) return
            updateHeight(newOrientation)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reads the orientation once the view is inflated from layout, so the initial height
        // matches the screen before any configuration change arrives.
        orientation = context.resources.configuration.orientation
        updateHeight(orientation)
    }
}
