package com.norneno.presentation.utils

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Entry to Glide for the app's image views. */
object GlideApp {
    /**
     * Glide.with(view) ties the load to the view's fragment or activity, so requests stop with it.
     */
    fun with(view: View): RequestManager = Glide.with(view)
}
