/*
 * Collects a job application for one vacancy and sends it as a single NewCandidateCommand. The
 * application holds a photo, name, phone, birthday, gender, education, email, message and four
 * messenger toggles. The vacancy id comes in through the arguments Bundle, which newInstance fills
 * and onCreate reads. onViewCreated then builds the form, the contact buttons and the photo
 * picker. Some answers are kept in fields set by callbacks (photo, birthday, gender, education),
 * while the rest are read back from the input views on submit. Picking a phone format writes the
 * cached format id and re-runs the phone field binding through onFormatChanged.
 */
package app.candidate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.branch.select.InjectedFragment
import app.command.NewCandidateCommand
import common.PhoneFormatHelper
import app.config.TimeProvider
import ui.FragmentInjector
import com.bumptech.glide.Glide
import helper.PhoneFieldBinder
import helper.PhotoPicker
import app.form.TextFieldValidator
import app.prefs.LocationPrefs
import app.prefs.UserPrefs
import app.profile.EducationLevel
import app.profile.PhoneFormField
import app.util.createAlertDialog
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.hideKeyboard
import app.util.setGone
import app.util.setVisible
import app.util.showChildPicker
import app.util.showMessageDialog
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.wheelPicker.WheelDatePicker
import app.form.FormField
import java.io.File
import java.util.Calendar
import java.util.Locale
import databinding.NewCandidateBinding
import app.sheet.TextFieldValue
import app.observer.ReportingObserver
import di.AppComponent
import app.input.InputViewType
import input.SpinnerListener
import permission.PermissionBuilder
import app.sheet.ActionListener
import ru.FoodSoul.KrasnodarNet.R

/**
 * As an ActionListener it receives onAction and onDismiss, which show and hide the progress
 * overlay.
 */
class NewCandidateFragment : InjectedFragment(), ActionListener {

    companion object {

        /**
         * Argument key that newInstance writes and onCreate reads; the value stored under it is
         * the vacancy id.
         */
        private const val KEY_CANDIDATE_ID = "KEY_CANDIDATE_ID"

        fun newInstance(vacancyId: String) =
            NewCandidateFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CANDIDATE_ID, vacancyId)
                }
            }
    }

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    /**
     * Stays null until onCreate runs; submitCandidate leaves the screen instead of sending when it
     * is null or empty.
     */
    private var vacancyId: String? = null

    /**
     * Set only by a non-null gallery or camera result and cleared by the picker's remove listener.
     * Submission refuses to go on while it is null.
     */
    private var photoFile: File? = null

    private var photoPicker: PhotoPicker? = null

    private var inputsView: TitleListView? = null

    /**
     * The birthday field's view, found once the list has built its views; the date dialog writes
     * the formatted date into it.
     */
    private var birthdayInput: TextFieldValue? = null

    /**
     * The picker's raw date value, which is what gets sent, as opposed to the formatted text shown
     * in the field. It is sent as an empty string if no date was ever set.
     */
    private var birthday: String? = null

    /**
     * Set only by the spinner listener; submitCandidate returns without a message while this or
     * education is null.
     */
    private var gender: Gender? = null

    private var education: EducationLevel? = null

    /**
     * Kept as one array so that spinner labels and listener lookups share the same order, and a
     * position always maps back to the same constant.
     */
    private val genderValues = Gender.values()

    private val educationValues = EducationLevel.values()

    private val formValidator: TextFieldValidator by lazy {
        TextFieldValidator()
    }

    /**
     * Insertion-ordered copy of the form's views that is handed to the validator; buildInputs
     * clears and refills it on every run.
     */
    private val inputViews: LinkedHashMap<FormField, TextFieldValue> = linkedMapOf()

    /**
     * Created lazily because it needs the context and the date picker. On confirm it first stores
     * the raw date and then shows the formatted one.
     */
    private val alertDialog: AlertDialog by lazy {
        context.createAlertDialog(
            view = datePicker,
            callback = {
                birthday = datePicker.date
                birthdayInput?.setText(datePicker.formatDate(birthday))
            }
        )
    }

    /**
     * The newest selectable birth year is eleven years before the current year taken from
     * TimeProvider.
     */
    private val datePicker: WheelDatePicker by lazy {
        WheelDatePicker(context).apply {
            setMaxYear(TimeProvider.now().get(Calendar.YEAR) - 11)
        }
    }

    /**
     * Registered as property initializers so that registration happens while the fragment is
     * constructed, which AndroidX requires to be before the fragment is created.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            onGalleryResult(result)
        }

    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            onCameraResult(result)
        }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!

    /**
     * Returned by PhoneFieldBinder.bindFormatChange and invoked after a new phone format is chosen
     * in showPhoneFormatPicker.
     */
    private var onFormatChanged: (() -> Unit)? = null

    /**
     * Assigned at the end of onViewCreated; the phone field's checker calls it with the format id
     * resolved at click time.
     */
    private var onPhoneSelected: ((String?) -> Unit)? = null

    /**
     * Resolves the format id in three steps: the cached choice from the picker first, then the
     * client's saved phone format, then the country default.
     */
    private val phoneFormatId: String?
        get() = LocationPrefs.cachedPhoneFormatId
            ?: UserPrefs.getClient()?.phone?.formatId
            ?: LocationPrefs.getCountry()?.phoneFormatId

    private var _binding: NewCandidateBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {

        _binding = NewCandidateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {

        super.onDestroyView()
        // Dropping the binding releases the destroyed views. onAction and onDismiss use _binding
        // with safe calls so they do nothing after this point.
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        vacancyId = arguments?.getString(KEY_CANDIDATE_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentInjector.inject(this)

        setupListeners()

        // Storage permissions go with the gallery path and the camera permission goes with the
        // camera path.
        photoPicker = PhotoPicker(
            context,
            PermissionBuilder
                .create(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .build(),
            PermissionBuilder
                .create(this, "android.permission.CAMERA")
                .build()
        ).apply {

            setOnPhotoRemovedListener {
                photoFile = null
                refreshPhotoViews()
            }
            // Routes each request code to its own launcher, so the result reaches the matching
            // handler, which passes that same code back to handleResult.
            setOnLaunchListener { intent, request ->
                when (request) {
                    PhotoPicker.REQUEST_GALLERY -> launchForResult(intent, galleryLauncher)
                    PhotoPicker.REQUEST_CAMERA -> launchForResult(intent, cameraLauncher)
                }
            }
        }

        onPhoneSelected = { formatId -> showPhoneFormatPicker(formatId) }
    }

    private fun setupListeners() = with(binding) {

        newCandidateToolbar.setNavigationClickListener { getAppComponent().exit() }
        newCandidatePhoto.setOnClickListener { showPhotoPicker() }
        newCandidateSubmit.setOnClickListener { submitCandidate() }
        buildInputs()
        setupContactButtons()
    }

    /**
     * Shows the add placeholder when no photo is set; otherwise it loads the file into the image
     * view, cropped to a circle.
     */
    private fun refreshPhotoViews() = with(binding) {

        if (photoFile == null) {
            newCandidateImageAdd.setVisible()
            newCandidateImage.setGone()
            return@with
        }
        newCandidateImageAdd.setGone()
        newCandidateImage.setVisible()
        Glide.with(this@NewCandidateFragment)
            .load(photoFile)
            .centerCrop()
            .circleCrop()
            .into(newCandidateImage)
    }

    /**
     * Rebuilds the form from scratch, so any earlier views and map entries are removed first.
     */
    private fun buildInputs() = with(binding) {

        newCandidateInputs.removeAllViews()
        inputViews.clear()
        val titleListView = TitleListView(context)
        // Field order sets the on-screen order, and the phone field must stay at index 1 because
        // fields[1] is bound below.
        val fields = arrayListOf<PhoneFormField>()

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_NAME,
                UserPrefs.getClient()?.name,
                InputViewType.EDIT,
                true
            )
        )

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_PHONE,
                UserPrefs.getClient()?.phone?.number,
                InputViewType.EDIT,
                true
            ).apply {
                // Starts from the client's format and then the country's, but skips the cached id
                // that the phoneFormatId getter checks first.
                setPhoneFormatId(UserPrefs.getClient()?.phone?.formatId
                    ?: LocationPrefs.getCountry()?.phoneFormatId)
            }
        )

        // Loads the saved date of birth into the picker so that birthday holds the picker's own
        // date value rather than the stored string.
        UserPrefs.getClient()?.dateOfBirth?.let { dateOfBirth ->
            datePicker.setDate(dateOfBirth)
            birthday = datePicker.date
        }

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_BIRTHDAY,
                datePicker.formatDate(UserPrefs.getClient()?.dateOfBirth),
                InputViewType.CLICK,
                true
            )
        )

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_GENDER,
                null,
                InputViewType.SPINNER,
                true
            )
        )

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_EDUCATION,
                null,
                InputViewType.SPINNER,
                true
            )
        )

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_EMAIL,
                null,
                InputViewType.EDIT,
                false
            )
        )

        fields.add(
            PhoneFormField(
                TextDataModelName.CANDIDATE_MESSAGE,
                null,
                InputViewType.EDIT,
                false
            )
        )

        // Only the birthday field reacts to clicks, by opening the date dialog; any other model
        // name is ignored.
        titleListView.setClickListener { if (it == TextDataModelName.CANDIDATE_BIRTHDAY) alertDialog.show() }
        titleListView.setSpinnerItemsCreator {

            when (it) {

                // Labels are mapped in enum order, so the selected position indexes straight back
                // into genderValues or educationValues.
                TextDataModelName.CANDIDATE_GENDER -> genderValues.mapTo(ArrayList()) { gender -> getStringOrEmpty(gender.hintRes) }

                TextDataModelName.CANDIDATE_EDUCATION -> educationValues.mapTo(ArrayList()) { level -> getStringOrEmpty(level.hintRes) }

                else -> null
            }
        }
        titleListView.setSpinnerListenerCreator {
            when (it) {

                TextDataModelName.CANDIDATE_GENDER -> object : SpinnerListener {
                    override fun onItemSelected(position: Int) {
                        gender = genderValues[position]
                    }
                }

                TextDataModelName.CANDIDATE_EDUCATION -> object : SpinnerListener {
                    override fun onItemSelected(position: Int) {
                        education = educationValues[position]
                    }
                }

                else -> null
            }
        }
        titleListView.setItems(null, fields, newCandidateInputs)
        newCandidateInputs.addView(titleListView)
        // Preselects the client's saved gender after setItems has created the spinners; an indexOf
        // result of -1 is skipped.
        UserPrefs.getClient()?.gender?.let { gender ->
            val genderIndex = genderValues.indexOf(gender)
            if (genderIndex >= 0) {
                titleListView.setSpinnerValue(genderIndex, TextDataModelName.CANDIDATE_GENDER)
            }
        }
        // Stays null if the list built no birthday view, and the dialog callback then updates no
        // text.
        birthdayInput = titleListView.inputViews.entries.firstOrNull { it.key.modelName == TextDataModelName.CANDIDATE_BIRTHDAY }?.value
        inputsView = titleListView
        inputViews.putAll(titleListView.inputViews)
        // Reads phoneFormatId when the callback runs, not when it is built, so a newly cached
        // choice is picked up. It hides the keyboard before the picker opens.
        val phoneNumberChecker: () -> Unit = {
            val formatId = phoneFormatId
            view?.hideKeyboard()
            onPhoneSelected?.invoke(formatId)
        }
        val phoneFieldBinder = PhoneFieldBinder()
        onFormatChanged = phoneFieldBinder.bindFormatChange(fields[1], titleListView, phoneNumberChecker, newCandidateInputs, inputViews) {
            phoneFormatId
        }
        phoneFieldBinder.bindFormatClick(fields[1], titleListView, phoneNumberChecker)
    }

    private fun showPhotoPicker() {
        val hasPhoto = photoFile != null
        photoPicker?.showPicker(hasPhoto)
    }

    /**
     * All four contact buttons start deselected. Each tap flips the selected state, and the alpha
     * shows it: 1 when selected, 0.4 when not.
     */
    private fun setupContactButtons() = with(binding) {

        setContactSelected(newCandidateTelegram, false)
        setContactSelected(newCandidateWhatsapp, false)
        setContactSelected(newCandidateViber, false)
        setContactSelected(newCandidateFacebook, false)

        val toggleListener: (View) -> Unit = { view ->
            setContactSelected(view, !view.isSelected)
        }
        newCandidateTelegram.setOnClickListener(toggleListener)
        newCandidateWhatsapp.setOnClickListener(toggleListener)
        newCandidateViber.setOnClickListener(toggleListener)
        newCandidateFacebook.setOnClickListener(toggleListener)
    }

    private fun setContactSelected(view: View, selected: Boolean) {

        view.isSelected = selected
        view.alpha = if (selected) 1f else 0.4f
    }

    /**
     * The checks run in order: vacancy id, photo, field validation, then gender and education.
     * Only when all pass is the command sent.
     */
    private fun submitCandidate() = with(binding) {

        val id = vacancyId
        if (id.isNullOrEmpty()) {
            getAppComponent().exit()
            return@with
        }
        val avatarFile = photoFile
        if (avatarFile == null) {
            showMessageDialog(R.string.new_candidate_error_avatar, callback = {})
            return@with
        }
        // The validator checks the phone field against the mask of the currently resolved format.
        val phoneFormat = PhoneFormatHelper.getPhoneMask(true, phoneFormatId)
        val errorMessage = formValidator.validateAll(inputViews, phoneFormat)
        if (errorMessage != null) {
            showMessageDialog(errorMessage, callback = {})
            return@with
        }
        val name = getInputValue(TextDataModelName.CANDIDATE_NAME)
        val phoneNumber = getInputValue(TextDataModelName.CANDIDATE_PHONE)
        val selectedBirthday = birthday.orEmpty()
        // Neither gender nor education is covered by the validator, so a missing choice ends the
        // submit here without any dialog.
        val selectedGender = gender ?: return@with
        val selectedEducation = education ?: return@with
        val email = getInputValue(TextDataModelName.CANDIDATE_EMAIL)
        val message = getInputValue(TextDataModelName.CANDIDATE_MESSAGE)
        val sendTelegram = newCandidateTelegram.isSelected
        val sendWhatsapp = newCandidateWhatsapp.isSelected
        val sendViber = newCandidateViber.isSelected
        val sendFacebook = newCandidateFacebook.isSelected
        // Enum names are lowercased with Locale.US so the result does not change with the device
        // locale; for example, MALE always becomes male.
        val command = NewCandidateCommand(id, avatarFile, name, PhoneInfo(phoneFormatId, phoneNumber), selectedBirthday, selectedGender.name.lowercase(Locale.US), selectedEducation.name.lowercase(Locale.US), email, message, sendTelegram, sendWhatsapp, sendViber, sendFacebook)
        val observer = ReportingObserver<NewCandidateResponse>()
        observer.setDisposable(this@NewCandidateFragment)
        // A NoInternetException shows the generic loading error; any other error shows its own
        // message.
        observer.setOnError {

            when (it) {

                is NoInternetException -> showMessageDialog(getStringOrEmpty(R.string.error_loading), callback = {})
                else -> showMessageDialog(it.message, callback = {})
            }
        }
        // The success dialog appears only when the response is not flagged as an error; its
        // callback closes the screen.
        observer.setOnSuccess {

            if (!it.isError) {

                showMessageDialog(getStringOrEmpty(R.string.new_candidate_send), callback = { getAppComponent().exit() })
            }
        }
        getAppComponent().dataSource().execute(command, observer)
    }

    /**
     * Reads from inputsView.views rather than the inputViews map and returns an empty string when
     * the field or its text is missing.
     */
    private fun getInputValue(modelName: TextDataModelName): String =
        inputsView?.views
            ?.entries
            ?.firstOrNull { it.key.modelName == modelName }
            ?.value
            ?.text
            ?: ""

    /**
     * Does nothing when no phone formats are stored. Otherwise it lists them sorted by id and
     * preselects the one matching selectedId.
     */
    private fun showPhoneFormatPicker(selectedId: String?) {
        val formats = LocationPrefs.getPhoneFormats() ?: return
        val phoneFormatList = formats.sortedWith(compareBy<PhoneFormat> { it.id }).toMutableList()
        // The chosen id is cached even when it is null, and the phone field is then rebound
        // through onFormatChanged.
        val selectionCallback: (PhoneFormat?) -> Unit = { phoneFormat ->
            LocationPrefs.cachedPhoneFormatId = phoneFormat?.id
            onFormatChanged?.invoke()
        }
        showChildPicker(phoneFormatList, phoneFormatList.firstOrNull { it.id == selectedId }, { format: PhoneFormat? -> format.toString() }, selectionCallback)
    }

    /**
     * A null result from the picker, such as a cancelled pick, leaves the current photo in place.
     */
    private fun onGalleryResult(result: ActivityResult) {
        val file = photoPicker?.handleResult(PhotoPicker.REQUEST_GALLERY, result.resultCode, result.data)
        if (file != null) {
            photoFile = file
            refreshPhotoViews()
        }
    }

    private fun onCameraResult(result: ActivityResult) {
        val file = photoPicker?.handleResult(PhotoPicker.REQUEST_CAMERA, result.resultCode, result.data)
        if (file != null) {
            photoFile = file
            refreshPhotoViews()
        }
    }

    /**
     * Uses _binding with safe calls, so a callback that arrives after the view is destroyed
     * changes nothing.
     */
    override fun onAction() { _binding?.newCandidateProgress?.root?.setVisible() }

    override fun onDismiss() { _binding?.newCandidateProgress?.root?.setGone() }
}
