/*
 * Builds a vertical form section from a list of FormField: a title row, then one inflated row per
 * field, each showing only the widget for that field's input type. setItems rebuilds everything.
 * It fills views with every row, and inputViews with every row except TEXT ones, both keyed by
 * field in insertion order. Each row is a FieldView, which reads and writes its value as text
 * through TextFieldValue whatever its widget. The spinner creators are read while the rows are
 * built, so they must be set before setItems.
 */
package com.foodsoul.presentation.base.view.titlelist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.form.FormField
import app.input.InputViewType
import app.form.TextFieldValidator
import app.sheet.TextFieldValue
import app.util.updateVisibility
import com.foodsoul.data.dto.textdata.TextDataModelName
import input.SpinnerListener
import ru.FoodSoul.KrasnodarNet.R

/**
 * Группа полей формы под общим заголовком: ввод, флажок, выбор по нажатию, текст и выпадающий список
 */
class TitleListView(context: Context) : LinearLayout(context) {

    /** Поля, в которые вводится значение (без полей-надписей) */
    val inputViews = LinkedHashMap<FormField, TextFieldValue>()

    /** Все строки группы */
    val views = LinkedHashMap<FormField, FieldView>()

    /**
     * Invoked with the field's model name when a CLICK or CLICK_NEW row is tapped; it is read at
     * tap time, so it may be set after setItems.
     */
    private var clickListener: ((TextDataModelName) -> Unit)? = null
    /**
     * Supplies the spinner entries for a field; a null result is treated as an empty list.
     */
    private var spinnerItemsCreator: ((TextDataModelName) -> ArrayList<String>?)? = null
    private var spinnerListenerCreator: ((TextDataModelName) -> SpinnerListener?)? = null
    /**
     * One instance shared by all rows, used for their icons and edit input types.
     */
    private val validator = TextFieldValidator()

    init {
        orientation = VERTICAL
    }

    fun setClickListener(listener: (TextDataModelName) -> Unit) {
        clickListener = listener
    }

    fun setSpinnerItemsCreator(creator: (TextDataModelName) -> ArrayList<String>?) {
        spinnerItemsCreator = creator
    }

    fun setSpinnerListenerCreator(creator: (TextDataModelName) -> SpinnerListener?) {
        spinnerListenerCreator = creator
    }

    fun setItems(title: String?, fields: List<FormField>, parent: ViewGroup) {
        // Clearing first lets setItems be called repeatedly without leaving old rows or map
        // entries behind.
        removeAllViews()
        inputViews.clear()
        views.clear()
        // Rows are inflated against parent only to get its layout params; they are added to this
        // view, not to parent.
        val inflater = LayoutInflater.from(context)
        (inflater.inflate(R.layout.custom_title_list_title, parent, false) as TextView).let {
            it.text = title
            // The title row is always added, but it is hidden when the title is null or empty.
            it.updateVisibility(!title.isNullOrEmpty())
            addView(it)
        }
        fields.forEach { field ->
            val row = inflater.inflate(R.layout.custom_title_list_item, parent, false)
            val fieldView = FieldView(field, row)
            addView(row)
            // A field that appears twice replaces its earlier map entry, while both rows stay on
            // screen.
            views[field] = fieldView
            // TEXT rows only display a message, so they are left out of inputViews.
            if (field.inputViewType != InputViewType.TEXT) inputViews[field] = fieldView
        }
    }

    /** Выбирает значение [index] выпадающего списка поля [name] */
    fun setSpinnerValue(index: Int, name: TextDataModelName) {
        // Only the first row whose field has this model name is changed; if no row matches,
        // nothing happens.
        views.entries.firstOrNull { it.key.modelName == name }?.value?.selectSpinnerItem(index)
    }

    /** Строка формы: значок, подпись и поле своего вида */
    inner class FieldView(private val formField: FormField, val view: View) : TextFieldValue {

        /**
         * Every row layout holds all four value widgets; init hides all but the one matching the
         * input type.
         */
        private val valueView: TextView = view.findViewById(R.id.titleListValue)
        private val editView: EditText = view.findViewById(R.id.titleListEdit)
        private val checkBox: CheckBox = view.findViewById(R.id.titleListCheckbox)
        private val spinner: Spinner = view.findViewById(R.id.titleListSpinner)
        private var spinnerItems: List<String> = emptyList()
        private var spinnerOffset = 0

        init {
            view.findViewById<ImageView>(R.id.titleListIcon).setImageResource(validator.getIconRes(formField.modelName))
            view.findViewById<TextView>(R.id.titleListTitle).text = formField.title
            val type = formField.inputViewType
            editView.updateVisibility(type == InputViewType.EDIT)
            checkBox.updateVisibility(type == InputViewType.CHECKBOX)
            spinner.updateVisibility(type == InputViewType.SPINNER)
            // TEXT rows and both click types display their value in valueView.
            valueView.updateVisibility(type == InputViewType.TEXT || type == InputViewType.CLICK || type == InputViewType.CLICK_NEW)
            when (type) {
                InputViewType.EDIT -> {
                    editView.inputType = validator.getInputType(formField)
                    editView.setText(formField.message)
                }
                InputViewType.CHECKBOX -> checkBox.text = formField.title
                InputViewType.SPINNER -> bindSpinner()
                InputViewType.CLICK, InputViewType.CLICK_NEW -> {
                    valueView.text = formField.message
                    // Clicks anywhere on the row report the field's model name.
                    view.setOnClickListener { clickListener?.invoke(formField.modelName) }
                }
                InputViewType.TEXT -> valueView.text = formField.message
            }
        }

        /** Выпадающий список: если первое значение не выбирается само, первой строкой идёт пустая */
        private fun bindSpinner() {
            // Runs inside FieldView's init during setItems, so the creators must already be set at
            // that point.
            val items = spinnerItemsCreator?.invoke(formField.modelName).orEmpty()
            spinnerOffset = if (formField.selectSpinnerFirstItem()) 0 else 1
            // For example, items [A, B] with no automatic first selection become ["", A, B] with
            // spinnerOffset 1.
            spinnerItems = if (spinnerOffset == 0) items else listOf("") + items
            spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerItems)
            val listener = spinnerListenerCreator?.invoke(formField.modelName)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Positions are shifted back by the offset before reporting, so position 2 in
                    // the example reports 1 (B), and the blank row at 0 is never reported.
                    if (position >= spinnerOffset) listener?.onItemSelected(position - spinnerOffset)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        /**
         * Callers pass indexes into the creator's list, and the offset turns them into adapter
         * positions, so index 0 selects A rather than the blank row.
         */
        fun selectSpinnerItem(index: Int) = spinner.setSelection(index + spinnerOffset)

        /**
         * Same value as textValue, under a shorter name.
         */
        val text: String
            get() = textValue

        override val textValue: String
            get() = when (formField.inputViewType) {
                InputViewType.EDIT -> editView.text.toString()
                // The checkbox state travels as the string "true" or "false", matching what
                // setText parses.
                InputViewType.CHECKBOX -> checkBox.isChecked.toString()
                // Returns the entry shown, which is an empty string for the blank row or when
                // nothing is selected.
                InputViewType.SPINNER -> spinnerItems.getOrNull(spinner.selectedItemPosition).orEmpty()
                else -> valueView.text.toString()
            }

        @SuppressLint("SetTextI18n")
        override fun setText(text: String?) {
            when (formField.inputViewType) {
                InputViewType.EDIT -> editView.setText(text)
                // Only "true", ignoring case, checks the box; null or any other text unchecks it.
                InputViewType.CHECKBOX -> checkBox.isChecked = text.toBoolean()
                // Text that is not in the list gives -1, raised to 0, which selects the blank row
                // or, when there is none, the first item.
                InputViewType.SPINNER -> spinner.setSelection(spinnerItems.indexOf(text).coerceAtLeast(0))
                else -> valueView.text = text
            }
        }

        /**
         * Sets the checkbox whatever the row's input type; the box is visible only on CHECKBOX
         * rows.
         */
        override fun setCheckbox(checked: Boolean) {
            checkBox.isChecked = checked
        }
    }
}
