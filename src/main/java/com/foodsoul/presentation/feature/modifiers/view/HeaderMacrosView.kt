/*
 * Shows a dish's nutrition values inside this vertical LinearLayout. The init block inflates the
 * layout into the view and keeps its title and four value views. bind writes each Macros value
 * rounded to one decimal place and shows the title only when asked; setMacros binds without the
 * title. The companion create builds the view in code from a nullable Context.
 */
package com.foodsoul.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.roundToPlainString
import app.util.updateVisibility
import com.foodsoul.data.dto.foods.Macros
import ru.FoodSoul.KrasnodarNet.R

/**
 * Пищевая ценность: белки, жиры, углеводы и калории
 */
class HeaderMacrosView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These are set once in init, after inflation, so the inflate call must come before the
     * lookups.
     */
    private val titleView: TextView
    private val proteinsView: TextView
    private val fatsView: TextView
    private val carbohydratesView: TextView
    private val caloriesView: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_header_macros, this)
        titleView = findViewById(R.id.macros_title)
        proteinsView = findViewById(R.id.macros_proteins)
        fatsView = findViewById(R.id.macros_fats)
        carbohydratesView = findViewById(R.id.macros_carbohydrates)
        caloriesView = findViewById(R.id.macros_calories)
    }

    fun setMacros(macros: Macros) = bind(macros, false)

    /** [showTitle] - заголовок нужен, когда блок показан отдельно, в нижнем окне */
    fun bind(macros: Macros, showTitle: Boolean) {
        titleView.updateVisibility(showTitle)
        proteinsView.text = macros.proteins.format()
        fatsView.text = macros.fats.format()
        carbohydratesView.text = macros.carbohydrates.format()
        caloriesView.text = macros.calories.format()
    }

    /**
     * A null value is formatted exactly like 0.0; every value goes through roundToPlainString with
     * round = 1.
     */
    private fun Double?.format(): String = (this ?: 0.0).roundToPlainString(round = 1)

    companion object {
        // requireNotNull throws IllegalArgumentException on a null context, so the failure happens
        // here instead of inside the view.
        fun create(context: Context?): HeaderMacrosView = HeaderMacrosView(requireNotNull(context))
    }
}
