/*
 * Shows and edits the client's profile. The cached client from UserPrefs is shown at once, then
 * replaced by what the server returns. Saving sends the trimmed name together with the cached
 * birth date and gender. Loading and saving share one kind of observer that redraws on success and
 * shows a dialog on error. Logging out returns the app to the menu, and onAction and onDismiss
 * toggle the progress view.
 */
package profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.branch.select.BaseFragment
import app.command.ClientCommand
import app.command.ClientRequest
import app.command.ProfileUpdateRequest
import app.dialog.addOkButton
import app.observer.CallbackObserver
import app.prefs.UserPrefs
import app.sheet.ActionListener
import app.util.formatWithUnit
import app.util.setGone
import app.util.setVisible
import app.util.showDialog
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.domain.exception.ClientFieldsException
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Профиль клиента: имя, телефон и бонусы с сервера (ClientCommand), смена имени (ProfileUpdateRequest) и выход (ClientRequest)
 */
class UserFragment : BaseFragment(), ActionListener {

    private lateinit var nameField: EditText
    private lateinit var phoneView: TextView
    private lateinit var balanceView: TextView
    private lateinit var progress: View

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.userToolbar))
        nameField = view.findViewById(R.id.userName)
        phoneView = view.findViewById(R.id.userPhone)
        balanceView = view.findViewById(R.id.userBalance)
        progress = view.findViewById(R.id.userProgress)
        view.findViewById<View>(R.id.userSave).setOnClickListener { updateProfile() }
        view.findViewById<View>(R.id.userLogout).setOnClickListener { logout() }
        // May be null, for example before any client is cached; the screen then waits for the
        // server response.
        UserPrefs.getClient()?.let { showClient(it) }
        dataSource().execute(ClientCommand(), clientObserver())
    }

    private fun showClient(client: Client) {
        nameField.setText(client.name)
        phoneView.text = client.phone?.number
        // A missing balance is shown as 0.0 rather than left blank.
        balanceView.text = (client.balance ?: 0.0).formatWithUnit()
    }

    private fun clientObserver() = CallbackObserver<ClientResponse>().apply {
        setDisposable(this@UserFragment)
        // Empty data leaves the fields unchanged.
        setOnSuccess { response -> response.data?.let { showClient(it) } }
        // For field errors, each field's message goes on its own line; other errors show their
        // message.
        setOnError { error ->
            val message = (error as? ClientFieldsException)?.fieldError?.fields?.values?.joinToString("\n") ?: error.message
            showDialog(message) { addOkButton { } }
        }
    }

    private fun updateProfile() {
        val client = UserPrefs.getClient()
        // Only the name comes from the screen; without a cached client, birth date and gender are
        // sent as null.
        dataSource().execute(ProfileUpdateRequest(nameField.text.toString().trim(), client?.dateOfBirth, client?.gender), clientObserver())
    }

    private fun logout() {
        dataSource().execute(ClientRequest(), CallbackObserver<ClientResponse>().apply {
            setDisposable(this@UserFragment)
            setOnSuccess { menuController()?.setCurrentItem(MenuTypeItem.MENU, true) }
            setOnError { error -> showDialog(error.message) { addOkButton { } } }
        })
    }

    override fun onAction() = progress.setVisible()

    override fun onDismiss() = progress.setGone()

    companion object {
        fun newInstance(): UserFragment = UserFragment()
    }
}
