/*
 * Inflates the login layout and looks up its toolbar and login view once, when the binding is
 * built. Unlike the other bindings, attachToParent goes straight to LayoutInflater.inflate.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.login.LoginView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.FoodSoul.KrasnodarNet.R

class FragmentLoginBinding private constructor(val root: View) {
    val loginToolbar: FSToolbar = root.findViewById(R.id.loginToolbar)
    val loginView: LoginView = root.findViewById(R.id.loginView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentLoginBinding(inflater.inflate(R.layout.fragment_login, parent, attachToParent))
    }
}
