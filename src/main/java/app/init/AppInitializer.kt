/*
 * Runs app-wide startup, which here consists only of initializing Firebase with the given context.
 */
package app.init

import android.content.Context
import com.google.firebase.FirebaseApp

object AppInitializer {

    fun start(context: Context) {
        initFirebase(context)
    }

    private fun initFirebase(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
