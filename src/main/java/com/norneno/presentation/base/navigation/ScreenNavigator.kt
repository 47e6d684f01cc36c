/*
 * Drives fragment navigation for MainActivity by turning batches of navigation commands into
 * fragment transactions inside one container. applyCommands first flushes pending transactions,
 * then rebuilds localStackCopy from the fragment manager's back stack names, then applies each
 * command in order. commitNewFragmentScreen writes each stacked TransactionInfo as a back stack
 * entry name, and applyCommands parses it back, so both views of the stack stay in step. back()
 * pops one fragment and one list entry together.
 */
package com.norneno.presentation.base.navigation

import android.os.Handler
import android.os.Looper
import app.common.ui.core.fragments.base.SlidingFragment
import app.core.extensions.hideKeyboard
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.feature.main.activity.MainActivity
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.github.terrakok.cicerone.androidx.TransactionInfo

class ScreenNavigator(activity: MainActivity, containerId: Int) : AppNavigator(activity, containerId) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the same localStackCopy list under a read-only type, so later changes made by
     * navigation show through it.
     */
    val screenStack: List<TransactionInfo> get() = localStackCopy

    override fun applyCommands(commands: Array<out Command>) {
        activity.currentFocus?.let { it.hideKeyboard() }

        try {
            // Pending transactions are flushed first so the back stack read below already includes
            // them.
            fragmentManager.executePendingTransactions()
        } catch (exc: Exception) {
            ErrorLogger.log(exc)
            // Retry once the pending transactions can be executed
            mainHandler.post { applyCommands(commands) }
            // Nothing from this batch is applied now; the whole batch runs again from the posted
            // retry on the main thread.
            return
        }

        localStackCopy.clear()

        // Each back stack entry name was written by commitNewFragmentScreen as
        // TransactionInfo.toString(), so fromString rebuilds the same list; entries with a null
        // name are skipped.
        for (i in 0 until fragmentManager.backStackEntryCount) {
            val backStackEntry = fragmentManager.getBackStackEntryAt(i)
            backStackEntry.name?.let {
                localStackCopy.add(TransactionInfo.fromString(it))
            }
        }

        // A failing command is passed to errorOnApplyCommand and does not stop the rest of the batch.
        for (command in commands) {
            try {
                applyCommand(command)
            } catch (e: RuntimeException) {
                errorOnApplyCommand(command, e)
            }
        }

        // Runs once per batch that gets past the flush, after every command has been tried.
        FSResultHandler.onCommandsApplied()
    }

    override fun back() {
        val last = localStackCopy.lastOrNull()
        // Pops one fragment and one list entry together so both stay the same length; with an
        // empty list the exit path activityBack() runs instead.
        if (localStackCopy.isNotEmpty()) {
            fragmentManager.popBackStack()
            localStackCopy.removeAt(localStackCopy.lastIndex)
            // The pop is executed at once so getCurrentFragment returns the fragment now on top,
            // which then gets onStart and onResume called directly.
            if (last?.type == TransactionInfo.Type.ADD) {
                fragmentManager.executePendingTransactions()
                val fragment = (activity as? MainActivity)?.getCurrentFragment()
                fragment?.onStart()
                fragment?.onResume()
            }
        }else {
            activityBack()
        }
    }

    override fun commitNewFragmentScreen(screen: FragmentScreen, type: TransactionInfo.Type, addToStack: Boolean) {
        // A fragment already registered under the screen key is reused; otherwise a new one is
        // built through fragmentFactory.
        var fragment = fragmentManager.findFragmentByTag(screen.screenKey) ?: screen.createFragment(fragmentFactory)
        val transaction = fragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)

        // An already added fragment is removed in this same transaction before it is added or
        // replaced again below.
        if (fragment.isAdded) {
            transaction.remove(fragment)
            fragment.onStart()
            fragment.onResume()
        }

        setupFragmentTransaction(transaction, fragmentManager.findFragmentById(containerId), fragment)

        when (type) {
            TransactionInfo.Type.ADD -> {
                // Only ADD transactions of SlidingFragment get the slide animations, given as
                // enter, exit, pop enter and pop exit.
                if(fragment is SlidingFragment){
                    transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right)
                }
                transaction.add(containerId, fragment, screen.screenKey)
            }
            TransactionInfo.Type.REPLACE -> {
                transaction.replace(containerId, fragment, screen.screenKey)
            }
            else -> {}
        }
        if (addToStack) {
            val info = TransactionInfo(screen.screenKey, type)
            // The entry name is the string applyCommands parses back, and localStackCopy is
            // updated now so back() sees the screen before the next rebuild.
            transaction.addToBackStack(info.toString())
            localStackCopy.add(info)
        }
        // Commits even after the activity has saved its state, where this transaction may then be
        // lost.
        transaction.commitAllowingStateLoss()
    }

}
