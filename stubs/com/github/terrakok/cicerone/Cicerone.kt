// Stands in for Cicerone 6 (com.github.terrakok:cicerone), which no registry here serves: the router,
// its commands and the navigator holder, with only the members this app calls.
package com.github.terrakok.cicerone

/** A place the router can open; its key tells one screen from another. */
interface Screen {
    val screenKey: String
}

/** One navigation step. */
interface Command

/** Opens screen: over the current one, or in its place when clearContainer is set. */
class Forward(val screen: Screen, val clearContainer: Boolean) : Command

/** Goes back one screen. */
class Back : Command

/** Carries out the router's commands, e.g. on an activity's fragments. */
interface Navigator {
    fun applyCommands(commands: Array<out Command>)
}

/** Holds the navigator of the activity on screen; commands sent while there is none wait for it. */
class NavigatorHolder {
    private var navigator: Navigator? = null
    private val pending = mutableListOf<Array<out Command>>()

    fun setNavigator(navigator: Navigator) {
        this.navigator = navigator
        pending.toList().also { pending.clear() }.forEach { navigator.applyCommands(it) }
    }

    fun removeNavigator() {
        navigator = null
    }

    internal fun execute(commands: Array<out Command>) {
        navigator?.applyCommands(commands) ?: pending.add(commands)
    }
}

/** Sends navigation commands to the holder's navigator. */
class Router internal constructor(private val holder: NavigatorHolder) {
    fun navigateTo(screen: Screen, clearContainer: Boolean = true) = holder.execute(arrayOf(Forward(screen, clearContainer)))

    fun exit() = holder.execute(arrayOf(Back()))
}

/** A router with its navigator holder. */
class Cicerone private constructor() {
    private val navigatorHolder = NavigatorHolder()
    val router = Router(navigatorHolder)

    fun getNavigatorHolder(): NavigatorHolder = navigatorHolder

    companion object {
        fun create() = Cicerone()
    }
}
