/*
 * Shows the client's bonus balance and a paged history of bonus reports. When the view is created
 * it requests the balance once through ClientCommand and loads the first page of reports.
 * Scrolling to the bottom of the list asks for the next page. The loading and lastPage flags gate
 * loadReports, so only one page request runs at a time and none run after a short page. Each page
 * is requested with the id of the last loaded report as the cursor, and the result is appended to
 * the adapter.
 */
package bonuses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.branch.select.BaseFragment
import app.command.ClientBonusesCommand
import app.command.ClientCommand
import app.dialog.addOkButton
import app.observer.CallbackObserver
import app.sheet.ActionListener
import app.util.formatWithUnit
import app.util.setGone
import app.util.setVisible
import app.util.showDialog
import bonus.adapter.BonusReportAdapter
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.data.ws.response.ClientResponse
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Бонусы клиента: баланс (ClientCommand) и история начислений и списаний по страницам (ClientBonusesCommand)
 */
class BonusesFragment : BaseFragment(), ActionListener {

    private val adapter = BonusReportAdapter()
    private lateinit var balanceView: TextView
    private lateinit var progress: View
    /**
     * True while a page request is in flight; it is reset on both success and error, so a page
     * that failed can be retried by scrolling again.
     */
    private var loading = false
    /**
     * Set once a page returns fewer than PAGE_SIZE items; after that loadReports does nothing for
     * the life of this fragment instance.
     */
    private var lastPage = false

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bonuses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.bonusesToolbar))
        balanceView = view.findViewById(R.id.bonusesBalance)
        progress = view.findViewById(R.id.bonusesProgress)
        view.findViewById<RecyclerView>(R.id.bonusesList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BonusesFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires on every scroll event once the list can no longer scroll down; the
                    // loading flag in loadReports stops these from sending duplicate requests.
                    if (!recyclerView.canScrollVertically(1)) loadReports()
                }
            })
        }
        dataSource().execute(ClientCommand(), CallbackObserver<ClientResponse>().apply {
            // A missing balance is shown as zero.
            setOnSuccess { response -> balanceView.text = (response.data?.balance ?: 0.0).formatWithUnit() }
        })
        loadReports()
    }

    /** Следующая страница истории после последней загруженной записи */
    private fun loadReports() {
        if (loading || lastPage) return
        loading = true
        // The cursor is null on the first page because the adapter is still empty.
        val command = ClientBonusesCommand(PAGE_SIZE, adapter.items.lastOrNull()?.id)
        dataSource().execute(command, CallbackObserver<ClientBonusesResponse>().apply {
            setDisposable(this@BonusesFragment)
            setOnSuccess { response ->
                val reports = response.data.orEmpty()
                // Example: with PAGE_SIZE 20, a page of 7 reports marks the end. A full page of 20
                // keeps paging; if the next call then returns 0 reports, it sets lastPage.
                lastPage = reports.size < PAGE_SIZE
                adapter.setItems(adapter.items + reports)
                loading = false
            }
            setOnError { error ->
                loading = false
                showDialog(error.message) { addOkButton { } }
            }
        })
    }

    override fun onAction() = progress.setVisible()

    override fun onDismiss() = progress.setGone()

    companion object {
        private const val PAGE_SIZE = 20

        fun newInstance(): BonusesFragment = BonusesFragment()
    }
}
