/*
 * Shows a remote image with Glide inside a frame that can overlay a centered progress spinner, and
 * falls back to a configured placeholder when a URL is missing or fails. loadImage prepares the
 * URL, picks a scale transformation plus an optional circle crop and blur, then starts the request
 * with this view as its listener. The listener callbacks hide the spinner. On a first failure they
 * remember the failed URL and post a reload of the placeholder.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.core.data.config.AppConfig
import app.core.extensions.getDimenPixels
import app.core.extensions.getPrimaryColor
import app.core.extensions.hide
import app.core.extensions.show
import app.common.ui.base.activity.BaseActivity
import com.NorneNo.KazanKamin.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.utils.GlideApp
import com.norneno.presentation.utils.transformations.BlurTransformation
import java.net.URL

class WebImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), RequestListener<Drawable> {
    /**
     * URL of the request in flight after rewriting; it is compared against failedUrl so a URL that
     * already failed is not requested again.
     */
    private var currentUrl: String? = null
    private var failedUrl: String? = null

    val imageView = ScaledImageView(context)
    private val progressContainer = FrameLayout(context)
    /**
     * True when no placeholder retry is pending; onLoadFailed clears it before retrying, and both
     * callbacks set it back.
     */
    private var loaded = true

    init {
        progressContainer.hide()
        addView(progressContainer)
        val progressBar = ProgressBar(context)
        val size = context.getDimenPixels(R.dimen.image_loader_height_width)

        progressBar.layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
        progressContainer.addView(progressBar)
        progressBar.indeterminateDrawable.setColorFilter(
            context.getPrimaryColor(),
            PorterDuff.Mode.SRC_IN
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(imageView)
        showImage()
    }

    private fun showImage() {
        imageView.setBackgroundColor(Color.TRANSPARENT)
        progressContainer.hide()
        imageView.show()
    }

    /**
     * Contexts that are not a BaseActivity always count as alive.
     */
    private fun isContextAlive() = if (context is BaseActivity) !(context as BaseActivity).isDestroyed && !(context as BaseActivity).isFinishing
    else true

    private fun showProgress() {
        progressContainer.show()
    }

    fun setDrawable(drawable: Drawable?, scaleType: ImageView.ScaleType? = ImageView.ScaleType.CENTER_INSIDE) {
        imageView.scaleType = scaleType
        imageView.setImageDrawable(drawable)
    }

    fun loadImage(imageUrl: String?,
                  isShowProgressBar: Boolean = false,
                  blurRadius: Int = 0,
                  scaleType: ImageView.ScaleType? = null,
                  circleCrop: Boolean = false,
                  skipMemoryCache: Boolean = false) {

        if (isShowProgressBar) {
            showProgress()
        }
        // Rewrites the first case-insensitive match of that prefix to its m. form and keeps the
        // rest of the URL.
        currentUrl = if (imageUrl != null && imageUrl.contains("http://shop.example", true)) {
            imageUrl.replaceFirst("http://shop.example", "http://m.shop.example", true)
        } else imageUrl

        var realScaleType: ImageView.ScaleType? = scaleType

        // URLs whose host contains an underscore are not loaded
        try {
            // A malformed URL makes the URL constructor throw; the error is only logged, and
            // currentUrl stays as rewritten.
            val host = imageUrl?.let { URL(it).host }
            if (host != null && host.contains("_"))
                currentUrl = null
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        // Missing URL or the one that already failed: fall back to the placeholder
        if (imageUrl.isNullOrEmpty() || currentUrl == failedUrl) {
            // FIT_CENTER overrides any scale type the caller asked for whenever the placeholder is
            // used.
            realScaleType = ImageView.ScaleType.FIT_CENTER
            currentUrl = AppConfig.AppSettings.getPlaceholderUrl()
        }

        // No request is started for a destroyed or finishing activity.
        if (!isContextAlive()) return
        val builder = GlideApp.with(this)
            .load(currentUrl)
            .skipMemoryCache(skipMemoryCache)
            .listener(this)

        // Only these three scale types map to a Glide transform; null or any other type loads the
        // image untransformed.
        when (realScaleType) {
            ImageView.ScaleType.CENTER_CROP -> builder.centerCrop()
            ImageView.ScaleType.CENTER_INSIDE -> builder.centerInside()
            ImageView.ScaleType.FIT_CENTER -> builder.fitCenter()
            else -> builder.dontTransform()
        }

        if (circleCrop) {
            builder.circleCrop()
        }

        // A radius of zero or below applies no blur; the blur runs after the crop or circle chosen above.
        if (blurRadius >= 1) {
            // The Bitmap transformation chosen above is read back from the options and passed
            // along with the blur so that it is kept. listOfNotNull drops it when neither a scale
            // type nor a circle crop set one.
            val earlier = builder.transformations[Bitmap::class.java] as? Transformation<Bitmap>
            builder.transform(*listOfNotNull(earlier, BlurTransformation(context, blurRadius)).toTypedArray())
        }

        builder.into(imageView)
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        loaded = true
        showImage()
        // Returning false lets Glide go on to put the drawable into the target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // The placeholder is tried once per failure chain; a failure while loaded is false just
        // shows the view and ends the chain, which prevents a retry loop on a broken placeholder.
        if (loaded && AppConfig.AppSettings.getPlaceholderUrl() != null) {
            failedUrl = currentUrl
            loaded = false
            // Posting runs the reload after this callback returns, instead of starting a new
            // request from inside it.
            post {
                loadImage(AppConfig.AppSettings.getPlaceholderUrl(), scaleType = ImageView.ScaleType.FIT_CENTER)
            }
        } else {
            loaded = true
            showImage()
        }
        return false
    }

    fun setImageSize(width: Int, height: Int) {
        imageView.setImageSize(width, height)
    }

    fun setImageBackgroundColor(@ColorInt color: Int) {
        imageView.setBackgroundColor(color)
    }

    fun setTopFill(enable: Boolean) {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setTopFill(enable)
    }
}
