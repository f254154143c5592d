/*
 * Contract for an authentication screen that toggles loading, switches AuthStep stages, shows
 * field errors and auth results, accepts a result listener and holds auth methods.
 */
package auth

import app.sheet.ActionListener
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethods

interface AuthView : ActionListener {
    fun showLoading()
    fun hideLoading()
    fun setState(state: AuthStep)
    fun showError(httpError: FieldError)
    fun showAuthResult(authResult: AuthDto)
    fun setAuthListener(listener: (authResult: AuthDto) -> Unit)
    val authMethods: AuthMethods?
    fun updateAuthMethods(authMethods: AuthMethods)
}
