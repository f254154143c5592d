/*
 * Base for navigators that carry out router commands as fragment transactions in one container of
 * the activity. It keeps its own list of entries next to the FragmentManager back stack and
 * exposes it to subclasses through localStack(). Forward and NewRoot go to the subclass's
 * showScreen. NewRoot first pops everything from the list's first entry on. Back pops one entry,
 * or finishes the activity when the list is empty.
 */
package app.navigation.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.navigation.command.NavigationCommand

/**
 * Навигатор фрагментов в контейнере активности: исполняет команды [Router]
 */
abstract class BaseFragmentNavigator(private val activity: FragmentActivity, private val containerId: Int) {

    /**
     * Entries are kept oldest first, because NewRoot pops the manager's stack by the first entry's
     * name.
     */
    private val localStack = mutableListOf<BackStackEntry>()

    protected fun hostActivity(): FragmentActivity = activity

    protected fun fragmentManager(): FragmentManager = activity.supportFragmentManager

    protected fun fragmentFactory() = fragmentManager().fragmentFactory

    protected fun containerId(): Int = containerId

    protected fun localStack(): MutableList<BackStackEntry> = localStack

    abstract fun executeCommands(commands: Array<NavigationCommand>)

    protected fun applyCommand(command: NavigationCommand) {
        when (command) {
            is NavigationCommand.Forward -> showScreen(command.screen, command.type, true)
            is NavigationCommand.NewRoot -> {
                if (localStack.isNotEmpty()) {
                    // POP_BACK_STACK_INCLUSIVE also pops the named first entry, so the whole list
                    // is removed from the manager's stack.
                    fragmentManager().popBackStack(localStack.first().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    localStack.clear()
                }
                // The root is shown without a back stack entry, so Back from it finds an empty
                // list and calls activityBack.
                showScreen(command.screen, BackStackEntry.TransactionType.REPLACE, false)
            }
            NavigationCommand.Back -> goBack()
        }
    }

    open fun goBack() {
        if (localStack.isNotEmpty()) {
            // FragmentManager runs this pop asynchronously, while the list entry is removed at
            // once.
            fragmentManager().popBackStack()
            localStack.removeAt(localStack.lastIndex)
        } else {
            activityBack()
        }
    }

    abstract fun showScreen(screen: Screen, type: BackStackEntry.TransactionType, addToBackStack: Boolean)

    protected open fun activityBack() {
        activity.finish()
    }

    protected open fun onCommandError(command: NavigationCommand, error: RuntimeException) {
        // By default the error is rethrown to the caller.
        throw error
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected open fun setupTransaction(transaction: FragmentTransaction, currentFragment: Fragment?, nextFragment: Fragment) {}
}
