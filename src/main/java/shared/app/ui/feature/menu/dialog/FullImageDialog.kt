/*
 * The full-screen theme is set in init, before the dialog is created. The URL travels in the
 * arguments, and the view is a WebImageView built in code.
 */
package shared.app.ui.feature.menu.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.norneno.presentation.base.view.WebImageView

/** A food's picture over the whole screen; a tap closes it. */
class FullImageDialog() : DialogFragment() {
    /**
     * The manager is not saved: a copy the system recreates through the empty constructor has no
     * manager, so its show() does nothing, while the URL survives in the arguments.
     */
    private var manager: FragmentManager? = null

    constructor(manager: FragmentManager, imageUrl: String) : this() {
        this.manager = manager
        arguments = Bundle().apply { putString(URL, imageUrl) }
    }

    init {
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    fun show() = manager?.let { show(it, URL) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebImageView(requireContext()).apply {
            loadImage(requireArguments().getString(URL))
            setOnClickListener { dismiss() }
        }

    private companion object {
        const val URL = "full_image"
    }
}
