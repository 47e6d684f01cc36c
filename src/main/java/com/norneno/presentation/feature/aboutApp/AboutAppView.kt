/*
 * Works as the screen's root layout and loads nothing itself. Callers attach their reload, delete
 * and download actions. showDocuments rebuilds the document list each time. The central indicator
 * appears only when a pull-to-refresh is not already spinning, and hideProgress stops both.
 */
package com.norneno.presentation.feature.aboutApp

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.extensions.dp
import app.core.extensions.hide
import app.core.extensions.setTextStyle
import app.core.extensions.show
import com.NorneNo.KazanKamin.R
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.presentation.base.view.ProgressView2
import com.norneno.presentation.utils.IntentLauncher

/**
 * The about-the-app screen (fragment_about_app): the shop's documents, each opening its page, which
 * pulling down reloads; an e-mail to send the client's data to; deleting the client's data.
 */
class AboutAppView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs), ProgressView2 {

    /**
     * Looked up on each access, so it works only after the layout's children are inflated.
     */
    private val refresh get() = findViewById<SwipeRefreshLayout>(R.id.about_app_refresh)

    fun setOnReloadListener(listener: () -> Unit) = refresh.setOnRefreshListener(listener)

    fun setOnDeleteListener(listener: () -> Unit) =
        findViewById<TextView>(R.id.about_app_delete).setOnClickListener { listener() }

    /**
     * The e-mail is trimmed and passed on even when empty. Checking it is left to the listener.
     */
    fun setOnDownloadListener(listener: (String) -> Unit) = findViewById<TextView>(R.id.about_app_download)
        .setOnClickListener { listener(findViewById<EditText>(R.id.about_app_email).text.toString().trim()) }

    fun showDocuments(response: DocumentsResponse) {
        val list = findViewById<LinearLayout>(R.id.about_app_documents)
        // Clears the list so a reload replaces the documents rather than adding to them.
        list.removeAllViews()
        response.documents.forEach { document ->
            list.addView(TextView(context).apply {
                text = document.name
                setTextStyle(R.style.MainTextViewSemiBold)
                setPadding(0, context.dp(12), 0, context.dp(12))
                // Each row opens its own document's URL.
                setOnClickListener { IntentLauncher.openLink(context, document.url) }
            })
        }
    }

    override fun showProgress() {
        // Avoids showing two spinners during a pull-to-refresh.
        if (!refresh.isRefreshing) findViewById<View>(R.id.about_app_progress).show()
    }

    override fun hideProgress() {
        refresh.isRefreshing = false
        findViewById<View>(R.id.about_app_progress).hide()
    }
}
