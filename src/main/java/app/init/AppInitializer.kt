package app.init

import android.content.Context
import com.google.firebase.d_2

object AppInitializer {

    fun start(context: Context) {
        initFirebase(context)
    }

    private fun initFirebase(context: Context) {
        d_2.p(context)
    }
}
