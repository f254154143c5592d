package app.navigation.command

import app.navigation.base.BackStackEntry
import app.navigation.base.Screen

/**
 * Commands applied by BaseFragmentNavigator. Back pops one entry, or leaves the activity when
 * nothing is stacked.
 */
sealed class NavigationCommand {
    /** Открыть экран поверх текущего */
    class Forward(val screen: Screen, val type: BackStackEntry.TransactionType) : NavigationCommand()

    /** Очистить стек и открыть экран корневым */
    class NewRoot(val screen: Screen) : NavigationCommand()

    /** Назад */
    object Back : NavigationCommand()
}
