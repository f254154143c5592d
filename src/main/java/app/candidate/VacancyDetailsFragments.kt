/*
 * Shows one vacancy, loaded by the id stored in the fragment arguments by newInstance. The text
 * sections are filled when the repository answers and are hidden if empty. The apply button opens
 * the candidate form for the same id. A load error shows a dialog whose action calls the app
 * component's exit().
 */
package app.candidate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.branch.select.BaseFragment
import app.navigation.ScreenFactory
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.util.getAppComponent
import app.util.showMessageDialog
import app.util.updateVisibility
import app.vacancy.VacancyRepository
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import javax.inject.Inject
import ru.FoodSoul.KrasnodarNet.R

/**
 * Вакансия: описание, обязанности, требования, условия и отклик на неё
 */
class VacancyDetailsFragments : BaseFragment(), ActionListener {

    @Inject
    lateinit var vacancyRepository: VacancyRepository

    private lateinit var progressView: ActionListener

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vacancy_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<FSToolbar>(R.id.vacancy_details_toolbar))
        progressView = view.findViewById<View>(R.id.vacancy_details_progress) as ActionListener
        // A missing argument becomes an empty string, which is still passed to the repository and
        // the candidate screen.
        val vacancyId = requireArguments().getString(KEY_VACANCY_ID).orEmpty()
        // Needs only the id, so the button works before the vacancy has loaded.
        view.findViewById<View>(R.id.vacancy_details_apply).setOnClickListener {
            getAppComponent().navigateTo(ScreenFactory.newCandidateScreen(vacancyId))
        }
        val observer = ReportingObserver<Vacancy>().apply {
            setDisposable(this@VacancyDetailsFragments)
            setOnError { showMessageDialog(R.string.error_loading) { getAppComponent().exit() } }
            setOnSuccess { showVacancy(view, it) }
        }
        vacancyRepository.getVacancyById(vacancyId, observer)
    }

    private fun showVacancy(view: View, vacancy: Vacancy) {
        view.findViewById<TextView>(R.id.vacancy_details_name).text = vacancy.name
        view.findViewById<TextView>(R.id.vacancy_details_salary).text = vacancy.salary
        showSection(view, R.id.vacancy_details_description, vacancy.description)
        // Duties, requirements and conditions are wrapped in their format strings only when
        // non-null. A null stays null, so showSection hides that block.
        showSection(view, R.id.vacancy_details_duties, vacancy.duties?.let { getString(R.string.vacancy_duties, it) })
        showSection(view, R.id.vacancy_details_requirements, vacancy.requirements?.let { getString(R.string.vacancy_requirements, it) })
        showSection(view, R.id.vacancy_details_conditions, vacancy.conditions?.let { getString(R.string.vacancy_conditions, it) })
    }

    /**
     * Sets the text and shows the view only for non-empty text. For example, a null or empty
     * description leaves its TextView hidden.
     */
    private fun showSection(view: View, id: Int, text: String?) {
        view.findViewById<TextView>(id).apply {
            this.text = text
            updateVisibility(!text.isNullOrEmpty())
        }
    }

    /**
     * With no swipe refresh here, both signals go straight to the progress view.
     */
    override fun onAction() = progressView.onAction()

    override fun onDismiss() = progressView.onDismiss()

    companion object {
        private const val KEY_VACANCY_ID = "KEY_VACANCY_ID"

        // Puts the id into the arguments that onViewCreated reads back with the same key.
        fun newInstance(vacancyId: String): VacancyDetailsFragments =
            VacancyDetailsFragments().apply {
                arguments = Bundle().apply { putString(KEY_VACANCY_ID, vacancyId) }
            }
    }
}
