package start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` prints the first screen */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = AppRun()
        // Prints null when no fragment is shown.
        println("Screen: " + app.activity.currentFragment()?.javaClass?.simpleName)
        app.texts().forEach(::println)
        // Stops the server and resets RxJava for later tests in this JVM.
        app.stop()
    }
}
