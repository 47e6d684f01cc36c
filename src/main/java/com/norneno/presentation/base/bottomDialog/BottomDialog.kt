/*
 * Shows a caller-supplied view inside a bottom sheet, with an optional row of buttons built from a
 * DialogBuilder that the caller's initializer fills. create stores the content, margin choice and
 * initializer on a new instance and registers it as an observer of the given lifecycle owner, so
 * the sheet is dismissed when that owner is destroyed; onDestroyView unregisters it and drops
 * every held reference. onViewCreated moves the content into the sheet's container and sets its
 * bottom margin to clear the buttons. A sheet callback attached on each start tracks the slide
 * offset, re-expands or hides the sheet after a drag, and dismisses it once the offset reaches
 * zero.
 */
package com.norneno.presentation.base.bottomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.core.ui.dialog.bottom.DialogBuilder
import app.core.extensions.ContextUtils
import app.core.extensions.DialogUtils
import app.core.extensions.ResourceUtils
import app.core.extensions.hide
import app.core.extensions.removeFromParent
import app.core.extensions.setMargins
import app.core.extensions.show
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.abs

class BottomDialog : BottomSheetDialogFragment(), LifecycleObserver {

    private var contentView: View? = null
    private var contentInitializer: ((DialogBuilder) -> Unit)? = null
    private var compactTopMargin: Boolean = false
    private var lifecycleOwner: LifecycleOwner? = null
    private var onViewReady: (() -> Unit)? = null

    /**
     * Absolute slide offset from the last onSlide call; starts at 1 so a sheet that never slid is
     * not treated as closed in onStart.
     */
    private var slideOffset: Float = 1f
    /**
     * Null until the dialog exists, or when the dialog is not a BottomSheetDialog.
     */
    private val sheetBehavior: BottomSheetBehavior<FrameLayout>?
        get() = (dialog as? BottomSheetDialog)?.behavior

    companion object {
        fun createAndShow(
            contentView: View,
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            compactTopMargin: Boolean,
            contentInitializer: ((DialogBuilder) -> Unit)?
        ): BottomDialog {
            val fragment = create(contentView, lifecycleOwner, compactTopMargin, contentInitializer)
            fragment.show(fragmentManager, "BottomDialog")
            return fragment
        }

        /**
         * The content view and callbacks live only in fields of the instance, not in arguments, so
         * a fragment rebuilt by the system has no content and onViewCreated dismisses it.
         */
        fun create(
            contentView: View,
            lifecycleOwner: LifecycleOwner,
            compactTopMargin: Boolean,
            contentInitializer: ((DialogBuilder) -> Unit)?
        ): BottomDialog {
            val fragment = BottomDialog().apply {
                this.contentView = contentView
                this.compactTopMargin = compactTopMargin
                this.contentInitializer = contentInitializer
                this.lifecycleOwner = lifecycleOwner
            }
            // Stays registered until onDestroyView removes it; until then the owner's destruction
            // dismisses this sheet.
            lifecycleOwner.lifecycle.addObserver(fragment)
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog)
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Opens fully expanded with no peek height, and skipCollapsed sends a downward release to
        // hidden rather than to a collapsed state.
        dialog.setOnShowListener {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehavior?.skipCollapsed = true
            sheetBehavior?.peekHeight = 0
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_dialog, container, false)
    }

    /**
     * Emptying the container releases the content view from this sheet's hierarchy, and the nulled
     * fields drop the references the caller supplied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        requireView().findViewById<FrameLayout>(R.id.bottomDialogContainer).removeAllViews()
        contentView = null
        onViewReady = null
        contentInitializer = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onLifecycleEvent(lifecycleOwner: LifecycleOwner) {
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        attachSheetCallback()
        // A sheet that is already hidden or was last reported at offset 0 is dismissed when the
        // fragment starts again instead of reappearing.
        if (sheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN || slideOffset <= 0) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val content = contentView
        if (content == null) {
            dismissAllowingStateLoss()
            return
        }
        // A view can have only one parent, so the content is detached from wherever it sits before
        // being added below.
        content.removeFromParent()
        val context = context ?: return

        val backgroundColor = ContextUtils.getThemeColor(context, R.attr.colorBackground)

        // The top gap is 0 in compact mode, otherwise 20 dp converted to pixels.
        val dialogContainer = requireView().findViewById<FrameLayout>(R.id.bottomDialogContentContainer)
        (dialogContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            if (compactTopMargin) 0 else ContextUtils.dpToPx(context, 20)
        requireView().findViewById<FrameLayout>(R.id.bottomDialogContainer).also {
            it.background =
                ContextUtils.getTintedDrawable(context, R.drawable.bg_bottom_dialog, backgroundColor)
        }

        requireView().findViewById<ImageView>(R.id.image_hill).also {
            it.setImageDrawable(
                ContextUtils.getTintedDrawable(
                    context,
                    R.drawable.shape_bottom_dialog,
                    ContextUtils.getThemeColor(context, R.attr.colorIconLight)
                )
            )
        }

        // Clears the outer container when the content container is not empty
        if (dialogContainer.childCount > 0) {
            requireView().findViewById<FrameLayout>(R.id.bottomDialogContainer).removeAllViews()
        }
        dialogContainer.addView(content)

        // The caller's initializer fills the builder; its models become the buttons, each of which
        // hides the sheet through hideSheet when it dismisses.
        val dialogBuilder = DialogBuilder().also {
            contentInitializer?.invoke(it)
        }
        val buttons = dialogBuilder.getModels()

        val buttonsContainer = requireView().findViewById<LinearLayout>(R.id.bottomDialogButtonContainer)
        // With no buttons the row is hidden and the content keeps only the fixed huge spacing
        // below it.
        if (buttons.isEmpty()) {
            buttonsContainer.hide()
            dialogContainer.setMargins(
                bottom = ResourceUtils.getDimenPixels(R.dimen.spacing_huge)
            )
        } else {
            buttonsContainer.show()
            val height =
                DialogUtils.addButtons(buttonsContainer, buttons, onDismiss = { hideSheet() })
            // Example: a height of 120 px from addButtons and a row with 8 px top and bottom
            // margins give the content a 136 px bottom margin, clearing the whole button row.
            val bottomMargin =
                (buttonsContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    bottomMargin + topMargin
                } ?: 0
            dialogContainer.setMargins(bottom = height + bottomMargin)
        }
        // Runs last, once the content and buttons are in place.
        onViewReady?.invoke()
    }

    /**
     * FragmentManager throws IllegalStateException when asked to show after state is saved; here
     * that is logged and the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            ErrorLogger.log("BottomDialog ${e.message}")
        }
    }

    /**
     * Clearing first drops any callback set through setBottomSheetCallback before this one is
     * added; onStart calls this on every start.
     */
    private fun attachSheetCallback() {
        sheetBehavior?.setBottomSheetCallback(null)
        sheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            // Remembers the previous state so that settling is acted on only directly after a
            // drag.
            private var previousState = 0

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Stored as an absolute value so onStart can check it as well; an offset of 0
                // dismisses the fragment.
                this@BottomDialog.slideOffset = abs(slideOffset)
                if (this@BottomDialog.slideOffset <= 0) {
                    dismissAllowingStateLoss()
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (previousState != BottomSheetBehavior.STATE_DRAGGING) {
                    previousState = newState
                    return
                }
                previousState = newState

                // After a drag, settle to expanded or hidden depending on how far it was pulled
                if (newState != BottomSheetBehavior.STATE_SETTLING) return
                // Example: released at 0.9 of its range the sheet springs back to expanded;
                // released at 0.5 it is hidden.
                if (slideOffset > 0.8) {
                    expandSheet()
                } else {
                    hideSheet()
                }
            }
        })
    }

    /**
     * Goes through expanded before hidden; without a behavior the fragment is dismissed directly
     * instead.
     */
    fun hideSheet() {
        if (sheetBehavior != null) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    private fun expandSheet() {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Finds the first child of the button row whose tag equals the given one; with no match
     * nothing changes. Disabled buttons are drawn at 40% opacity.
     */
    fun setButtonEnabled(enable: Boolean, tag: String) {
        val buttonLayout = requireView().findViewById<LinearLayout>(R.id.bottomDialogButtonContainer)
        val button = (0 until buttonLayout.childCount)
            .map { buttonLayout.getChildAt(it) }
            .find { it.tag == tag }

        button?.isEnabled = enable
        button?.alpha = if (enable) 1F else 0.4F
    }

    /**
     * Must be set before the view is created to take effect, since onViewCreated invokes it once
     * at its end.
     */
    fun setOnViewReady(onViewReady: (() -> Unit)?) {
        this.onViewReady = onViewReady
    }
}
