/*
 * Shows a pull-to-refresh list of vacancies from the injected VacancyRepository, with an
 * empty-state button that retries. The first load in onViewCreated is not forced, while swipe
 * refresh and the empty button reload with forceUpdate = true. Results reach a ReportingObserver
 * bound to this fragment, which fills the adapter and toggles the empty view. As an
 * ActionListener, the fragment forwards onAction and onDismiss to the progress view and also
 * manages the swipe spinner.
 */
package app.candidate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.branch.select.BaseFragment
import app.navigation.ScreenFactory
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.util.bindView
import app.util.getAccentColor
import app.util.getAppComponent
import app.util.showMessageDialog
import app.util.updateVisibility
import app.vacancy.VacancyRepository
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import javax.inject.Inject
import ru.FoodSoul.KrasnodarNet.R

/**
 * Список вакансий; вакансия открывается нажатием
 */
class VacanciesFragments : BaseFragment(), ActionListener {

    @Inject
    lateinit var vacancyRepository: VacancyRepository

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var progressView: ActionListener
    private lateinit var emptyView: ShadowNotifyButton
    /**
     * Created with the fragment and attached to the RecyclerView in onViewCreated. The empty-state
     * checks read its item count.
     */
    private val adapter = VacancyAdapter()

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vacancies, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<FSToolbar>(R.id.vacancies_toolbar))
        // The progress view from the layout is cast to ActionListener so onAction and onDismiss
        // can be forwarded to it. A view of another type throws ClassCastException here.
        progressView = view.findViewById<View>(R.id.vacancies_progress) as ActionListener
        emptyView = view.findViewById(R.id.vacancies_empty)
        emptyView.setTexts(R.string.vacancies_empty, R.string.general_refresh)
        // The retry button and swipe refresh both pass forceUpdate = true.
        emptyView.setOnButtonClickListener { loadVacancies(true) }
        refreshLayout = view.findViewById(R.id.vacancies_refresh)
        refreshLayout.setColorSchemeColors(context.getAccentColor())
        refreshLayout.setOnRefreshListener { loadVacancies(true) }
        view.findViewById<RecyclerView>(R.id.vacancies_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@VacanciesFragments.adapter
        }
        // Only this first load is unforced.
        loadVacancies(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the repository's pending work when the fragment itself is destroyed, not just
        // its view.
        vacancyRepository.cancel()
    }

    private fun loadVacancies(forceUpdate: Boolean) {
        val observer = ReportingObserver<List<Vacancy>>().apply {
            setDisposable(this@VacanciesFragments)
            setOnError {
                // Only NoInternetException produces a dialog; other errors show nothing beyond the
                // empty-state check.
                if (it is NoInternetException) showMessageDialog(R.string.error_loading) {}
                // The empty view appears only if nothing is listed yet. A failed refresh over 5
                // loaded vacancies keeps them visible with no empty view.
                emptyView.updateVisibility(adapter.itemCount == 0)
            }
            setOnSuccess {
                // The adapter's setter redraws the list. An empty result shows the empty view.
                adapter.vacancies = it
                emptyView.updateVisibility(it.isEmpty())
            }
        }
        vacancyRepository.loadVacancies(observer, forceUpdate)
    }

    override fun onAction() {
        // While the swipe spinner is already showing, the separate progress view is not started.
        if (!refreshLayout.isRefreshing) progressView.onAction()
    }

    override fun onDismiss() {
        // Both indicators are stopped, whichever one was started.
        refreshLayout.isRefreshing = false
        progressView.onDismiss()
    }

    /**
     * Holds the latest list; every assignment calls notifyDataSetChanged, so the whole list
     * rebinds on each load.
     */
    private class VacancyAdapter : RecyclerView.Adapter<VacancyAdapter.VacancyViewHolder>() {

        var vacancies: List<Vacancy> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = vacancies.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VacancyViewHolder =
            VacancyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_vacancy, parent, false))

        override fun onBindViewHolder(holder: VacancyViewHolder, position: Int) {
            holder.bind(vacancies[position])
        }

        class VacancyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val nameView by itemView.bindView<TextView>(R.id.vacancy_name)
            private val salaryView by itemView.bindView<TextView>(R.id.vacancy_salary)

            fun bind(vacancy: Vacancy) {
                nameView.text = vacancy.name
                salaryView.text = vacancy.salary
                // Tapping a row opens the details screen for that vacancy's id through the app
                // component.
                itemView.setOnClickListener { getAppComponent().navigateTo(ScreenFactory.vacancyDetailsScreen(vacancy.id)) }
            }
        }
    }

    companion object {
        fun newInstance(): VacanciesFragments = VacanciesFragments()
    }
}
