package com.norneno.presentation.base.navigation

import android.os.Handler
import android.os.Looper
import app.common.ui.core.fragments.base.SlidingFragment
import app.common.utils.hideKeyboard
import com.NorneNo.KazanKamin.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.feature.main.activity.MainActivity
import f.d.a.a.n.b
import f.d.a.a.n.f_2

/**
 * Fragment navigator that keeps its own screen list in step with the fragment manager's back
 * stack, one entry per named back stack entry.
 */
class ScreenNavigator(activity: MainActivity, containerId: Int) : b(activity, containerId) {

    private val mainHandler = Handler(Looper.getMainLooper())

    val screenStack: List<f_2> get() = p()

    override fun a(commands: Array<f.d.a.a.e_2>) {
        // Hides the keyboard of whichever view has focus before any fragment changes.
        l().currentFocus?.let { it.hideKeyboard() }

        try {
            // Pending transactions must be flushed first so the back stack read below matches what
            // is actually shown.
            o().executePendingTransactions()
        } catch (exc: java.lang.Exception) {
            ErrorLogger.log(exc)
            // Retry once the pending transactions can be executed
            mainHandler.post { a(commands) }
            return
        }

        // The screen list is rebuilt from the back stack names on every batch, so any entries
        // added outside this class are dropped here.
        p().clear()

        for (i in 0 until o().backStackEntryCount) {
            val backStackEntry = o().getBackStackEntryAt(i)
            backStackEntry.name?.let {
                p().add(f_2.c.a(it))
            }
        }

        // A failing command is passed to j and does not stop the rest of the batch.
        for (command in commands) {
            try {
                c(command)
            } catch (e: RuntimeException) {
                j(command, e)
            }
        }

        // Runs only after the whole batch, and not on the retry path until that retry succeeds.
        FSResultHandler.onCommandsApplied()
    }

    override fun d() {
        val last = p().lastOrNull()
        // Pops one fragment and one list entry together so both stay the same length; with an
        // empty list the exit path b() runs instead.
        if (p().isNotEmpty()) {
            o().popBackStack()
            p().removeAt(p().lastIndex)
            // A screen shown with ADD leaves the one beneath it in place, and popping does not
            // restart that fragment, so onStart and onResume are called by hand.
            if (last?.b() == f_2.b.ADD) {
                o().executePendingTransactions()
                val fragment = (l() as? MainActivity)?.getCurrentFragment()
                fragment?.onStart()
                fragment?.onResume()
            }
        }else {
            b()
        }
    }

    override fun i(screen: f.d.a.a.n.e_2, type: f_2.b, addToStack: Boolean) {
        // A fragment already known under the screen tag is reused rather than created again.
        var fragment = o().findFragmentByTag(screen.a()) ?: screen.b(n())
        val transaction = o().beginTransaction()
        transaction.setReorderingAllowed(true)

        // A reused fragment that is still attached is removed and then added again by the same
        // transaction.
        if (fragment.isAdded) {
            transaction.remove(fragment)
            fragment.onStart()
            fragment.onResume()
        }

        r(transaction, o().findFragmentById(m()), fragment)

        when (type) {
            f_2.b.ADD -> {
                if(fragment is SlidingFragment){
                    transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right)
                }
                transaction.add(m(), fragment, screen.a())
            }
            f_2.b.REPLACE -> {
                transaction.replace(m(), fragment, screen.a())
            }
            else -> {}
        }
        // The back stack entry name is the screen's string form, which is what the rebuild above
        // parses back.
        if (addToStack) {
            val screen = f_2(screen.a(), type)
            transaction.addToBackStack(screen.toString())
            p().add(screen)
        }
        // Allows the commit after the state is saved, so a change made at that point may be lost
        // on restore.
        transaction.commitAllowingStateLoss()
    }

}
