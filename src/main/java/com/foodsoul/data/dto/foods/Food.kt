/*
 * Menu dish from the server, plus client-side state: list index, labels, counters and the chosen
 * parameter. The chosen parameter is either one set explicitly or the one at
 * chosenParameterPosition. When neither exists, an empty FoodParameter is returned. Parcelling
 * writes the whole object as Serializable and CREATOR reads it back, so every field must stay
 * Serializable.
 */
package com.foodsoul.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.foodsoul.data.dto.Image
import com.foodsoul.data.dto.deepCopy
import expandable.wrapper.ExpandableChild
import java.io.Serializable

/**
 * Блюдо меню
 */
class Food(
    val id: Int = 0,
    val name: String = "",
    val categoryId: Int = 0,
    val image: Image? = null,
    val isPublished: Boolean = true,
    val isOnlyInforming: Boolean = false,
    val popularSort: Int = 0,
    val options: FoodOptions? = null,
    val cartSettings: CartSettings? = null,
    val bonuses: ItemBonuses? = null,
    val labelsId: List<Int>? = null,
    val parameters: List<FoodParameter>? = null
) : ExpandableChild, Parcelable, Serializable {

    var index: Int = 0
    var labels: MutableList<Label> = ArrayList()
    var parameterCount: Int = 0
    var modifierCount: Int = 0
    private var selectedParameter: FoodParameter? = null

    var chosenParameterPosition: Int = 0
        set(value) {
            field = value
            // An out-of-range position keeps the previously selected parameter; the getter then
            // returns that parameter and ignores the position.
            parameters?.getOrNull(value)?.let { selectedParameter = it }
        }

    /**
     * Example: with nothing selected and 2 parameters, position 5 yields an empty FoodParameter.
     */
    var chosenParameter: FoodParameter
        get() = selectedParameter ?: parameters.orEmpty().getOrElse(chosenParameterPosition) { FoodParameter() }
        set(value) {
            selectedParameter = value
        }

    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    val isChosenParameterWithModifiers: Boolean
        get() = chosenParameter.modifiersCount > 0

    override val uniqueParameter: Int
        get() = id

    fun clearParameterCount() {
        parameterCount = 0
    }

    fun incParameterCount() {
        parameterCount++
    }

    fun decParameterCount() {
        // Never goes below zero.
        if (parameterCount > 0) parameterCount--
    }

    fun clone(): Food = deepCopy()

    override fun describeContents(): Int = 0

    /**
     * Writes the dish as one serialized object instead of field by field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Food> {
            override fun createFromParcel(source: Parcel): Food = source.readSerializable() as Food
            override fun newArray(size: Int): Array<Food?> = arrayOfNulls(size)
        }
    }
}
