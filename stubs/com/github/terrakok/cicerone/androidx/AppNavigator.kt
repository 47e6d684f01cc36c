// Stands in for Cicerone 6's androidx navigator (com.github.terrakok:cicerone), which no registry here
// serves: fragment screens, the stack entries and the navigator base, with only the members this app calls.
package com.github.terrakok.cicerone.androidx

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.github.terrakok.cicerone.Back
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.Screen

/** A screen shown as a fragment; the key is the fragment's tag. */
open class FragmentScreen(override val screenKey: String, private val creator: (FragmentFactory) -> Fragment) : Screen {
    fun createFragment(factory: FragmentFactory): Fragment = creator(factory)
}

/** A screen in the navigator's stack and how it was shown; toString() is read back by fromString. */
data class TransactionInfo(val screenKey: String, val type: Type) {
    enum class Type { ADD, REPLACE }

    override fun toString() = "$screenKey|$type"

    companion object {
        @JvmStatic
        fun fromString(text: String) = TransactionInfo(text.substringBeforeLast('|'), Type.valueOf(text.substringAfterLast('|')))
    }
}

/** Shows the screens as fragments in the activity's container; subclasses commit them and go back. */
abstract class AppNavigator(
    protected val activity: FragmentActivity,
    protected val containerId: Int,
    protected val fragmentManager: FragmentManager = activity.supportFragmentManager,
    protected val fragmentFactory: FragmentFactory = fragmentManager.fragmentFactory
) : Navigator {
    /** The screens on the back stack, oldest first. */
    protected val localStackCopy = mutableListOf<TransactionInfo>()

    /** Forward commits the screen, in place of the shown one when clearContainer is set; Back goes back. */
    protected open fun applyCommand(command: Command) {
        when (command) {
            is Forward -> commitNewFragmentScreen(command.screen as FragmentScreen,
                if (command.clearContainer) TransactionInfo.Type.REPLACE else TransactionInfo.Type.ADD, true)
            is Back -> back()
        }
    }

    /**
     * Abstract in this stub, as is back(), and applyCommands is left to the subclass; Cicerone's
     * AppNavigator implements all three itself.
     */
    protected abstract fun commitNewFragmentScreen(screen: FragmentScreen, type: TransactionInfo.Type, addToBackStack: Boolean)

    protected abstract fun back()

    /** Leaves the app's screens: the activity finishes. */
    protected open fun activityBack() = activity.finish()

    /** Called before a new fragment is committed, e.g. to set animations or shared elements. */
    protected open fun setupFragmentTransaction(transaction: FragmentTransaction, currentFragment: Fragment?, nextFragment: Fragment) {}

    protected open fun errorOnApplyCommand(command: Command, error: RuntimeException): Unit = throw error
}
