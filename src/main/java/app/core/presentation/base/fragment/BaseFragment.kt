package app.core.presentation.base.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import app.core.extensions.showMessageDialog
import app.core.ui.dialog.builder.okButton
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.view.toolbar.FSToolbar
import javax.inject.Inject

/** A screen of the app: gets its objects from the AppComponent when it is attached. */
abstract class BaseFragment : Fragment() {
    /**
     * This field is filled in onAttach. Reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var controller: NorneNoController

    /** Fills the screen's @Inject fields: component.inject(this). */
    abstract fun injectComponent(component: AppComponent)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs after super.onAttach and before onCreate, so the injected fields are
        // ready in every later callback.
        injectComponent(App.instance().appComponent())
    }

    fun norneNoController(): NorneNoController = controller

    /** The toolbar's back icon works as the back key. */
    fun setupToolbar(toolbar: FSToolbar) {
        // requireActivity throws if the fragment is detached. A toolbar click comes only while the
        // fragment is shown.
        toolbar.navigationClickListener = { requireActivity().onBackPressed() }
    }

    /** A message with an OK button, which runs onClose. */
    fun showDialog(message: String, onClose: () -> Unit) = requireContext().showMessageDialog(message) { okButton(onClose) }
}
