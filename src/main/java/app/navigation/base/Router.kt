/*
 * Queues navigation commands until a navigator is attached, then hands them over in the order they
 * were issued. While a navigator is set, each command goes straight to it as a one-element array.
 * After removeNavigator, commands are queued again.
 */
package app.navigation.base

import app.navigation.command.NavigationCommand

/**
 * Маршрутизатор: передаёт команды установленному навигатору,
 * пока навигатора нет, команды ждут его
 */
class Router {

    private var navigator: BaseFragmentNavigator? = null
    private val pending = mutableListOf<NavigationCommand>()

    fun setNavigator(navigator: BaseFragmentNavigator) {
        this.navigator = navigator
        if (pending.isNotEmpty()) {
            // The queue is copied and cleared before running, so the same commands are not handed
            // to a later navigator again.
            val commands = pending.toTypedArray()
            pending.clear()
            navigator.executeCommands(commands)
        }
    }

    fun removeNavigator() {
        navigator = null
    }

    /** @param clearContainer true — экран заменяет текущий, false — добавляется поверх него */
    fun navigateTo(screen: Screen, clearContainer: Boolean = true) = execute(
        NavigationCommand.Forward(
            screen,
            if (clearContainer) BackStackEntry.TransactionType.REPLACE else BackStackEntry.TransactionType.ADD
        )
    )

    fun newRootScreen(screen: Screen) = execute(NavigationCommand.NewRoot(screen))

    fun exit() = execute(NavigationCommand.Back)

    /**
     * Same as exit: both issue Back.
     */
    fun back() = exit()

    private fun execute(command: NavigationCommand) {
        // executeCommands returns Unit, so the elvis branch runs only when no navigator is set.
        navigator?.executeCommands(arrayOf(command)) ?: pending.add(command)
    }
}
