/*
 * Applies navigation commands to a fragment container while keeping a local stack of back-stack
 * entries in step with the FragmentManager's own back stack. executeCommands flushes pending
 * transactions, rebuilds the local stack by parsing each named entry, runs each command through
 * applyCommand, and then dispatches queued results through FSResultHandler. showScreen records a
 * new entry in both stacks, and goBack pops both together.
 */
package app.navigation

import android.os.Handler
import android.os.Looper
import app.locations.LocationListFragment
import app.navigation.base.BackStackEntry
import app.navigation.base.BaseFragmentNavigator
import app.navigation.base.Screen
import app.navigation.command.NavigationCommand
import app.util.hideKeyboard
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.navigation.FSResultHandler
import com.foodsoul.presentation.feature.main.activity.MainActivity
import ru.FoodSoul.KrasnodarNet.R

class FragmentNavigator(activity: MainActivity, containerId: Int) :
    BaseFragmentNavigator(activity, containerId) {

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun executeCommands(commands: Array<NavigationCommand>) {
        // Focus is cleared from the keyboard before any screen changes.
        hostActivity().currentFocus?.hideKeyboard()

        try {
            fragmentManager().executePendingTransactions()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            // If flushing throws, the same commands are posted to the main looper and retried
            // later, and none of them run in this pass.
            handler.post { executeCommands(commands) }
            return
        }

        // Entries without a name are skipped.
        localStack().clear()
        fragmentManager().let { fm ->
            for (i in 0 until fm.backStackEntryCount) {
                fm.getBackStackEntryAt(i).name?.let { name ->
                    localStack().add(BackStackEntry.BackStackNameParser.parse(name))
                }
            }
        }

        for (command in commands) {
            try {
                applyCommand(command)
            } catch (e: RuntimeException) {
                // A failing command goes to onCommandError, and the remaining commands still run.
                onCommandError(command, e)
            }
        }

        // Results are dispatched only after every command in the batch has been applied.
        FSResultHandler.dispatchResults()
    }

    override fun goBack() {
        // The top entry is read before removal so its transaction type can still be checked after
        // the pop.
        val top = localStack().lastOrNull()

        if (localStack().isNotEmpty()) {
            fragmentManager().popBackStack()
            localStack().removeAt(localStack().lastIndex)

            // Popping an ADD exposes the fragment beneath it, so the pop is executed at once and
            // that fragment's onStart and onResume are called directly.
            if (top?.transactionType == BackStackEntry.TransactionType.ADD) {
                fragmentManager().executePendingTransactions()
                (hostActivity() as? MainActivity)?.currentFragment()?.let {
                    it.onStart()
                    it.onResume()
                }
            }
        } else {
            activityBack()
        }
    }

    override fun showScreen(
        screen: Screen, type: BackStackEntry.TransactionType, addToBackStack: Boolean
    ) {
        // A fragment already registered under the screen's tag is reused instead of creating a new
        // one.
        var fragment = fragmentManager().findFragmentByTag(screen.tag)
        if (fragment == null) {
            fragment = screen.createFragment(fragmentFactory())
        }

        fragmentManager().beginTransaction().apply {
            setReorderingAllowed(true)

            // An already added fragment is removed within this same transaction before it is
            // placed again.
            if (fragment.isAdded) {
                remove(fragment)
                fragment.onStart()
                fragment.onResume()
            }

            setupTransaction(
                this,
                fragmentManager().findFragmentById(containerId()),
                fragment
            )

            when (type) {
                BackStackEntry.TransactionType.ADD -> {
                    // The slide animations are set only when a LocationListFragment is added.
                    if (fragment is LocationListFragment) {
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                        )
                    }
                    add(containerId(), fragment, screen.tag)
                }
                BackStackEntry.TransactionType.REPLACE -> replace(
                    containerId(),
                    fragment,
                    screen.tag
                )
                else -> {}
            }

            if (addToBackStack) {
                // The entry's toString() becomes the back-stack name that executeCommands later
                // parses with BackStackNameParser, so the two formats must match.
                BackStackEntry(screen.tag, type).apply {
                    addToBackStack(toString())
                    localStack().add(this)
                }
            }
        }.also {
            // The commit does not throw if the activity state has already been saved.
            it.commitAllowingStateLoss()
        }
    }

    fun getBackStack() = localStack()
}
