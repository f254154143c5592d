/*
 * Caps how many modifiers may be chosen in a group and records whether the selection was changed.
 * limitOf derives the cap from the select type and maximumCount. addModifier and removeModifier
 * change a modifier's itemCount and call the listener. validate checks the groups in list order
 * and returns the first message. isModified is set by a successful add and by every remove, and is
 * reset only through setModified.
 */
package app.offers

import app.util.getStringOrEmpty
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.foods.SelectType
import ru.FoodSoul.KrasnodarNet.R

object ModifierLimits {

    /** Менял ли пользователь модификаторы с открытия экрана */
    var isModified = false
        private set

    /** Наибольшее число модификаторов, которое можно выбрать в группе */
    fun limitOf(group: CategoryModifiers): Int {
        // ONE_ONE gives 1, ALL_ONE the number of modifiers, and the unlimited types Int.MAX_VALUE.
        val byType = when (group.selectType) {
            SelectType.ONE_ONE -> 1
            SelectType.ALL_ONE -> group.modifiers?.size ?: 0
            SelectType.ALL_UNLIMITED, SelectType.ONE_UNLIMITED -> Int.MAX_VALUE
        }
        // A positive maximumCount lowers the cap: ALL_UNLIMITED with maximumCount 3 gives 3. Zero
        // or below adds no cap.
        return if (group.maximumCount > 0) minOf(byType, group.maximumCount) else byType
    }

    fun setModified(modified: Boolean) {
        isModified = modified
    }

    /** Текст первой ошибки выбора в группах или null, если выбор допустим */
    fun validate(groups: List<CategoryModifiers>): String? {
        for (group in groups) {
            val count = selectedCount(group)
            // An optional group left empty is skipped, so its minimumCount applies only once
            // something is chosen.
            if (!group.isRequired && count == 0) continue
            if (group.isRequired && count == 0) {
                return getStringOrEmpty(R.string.modifiers_error_required).format(group.name)
            }
            if (count < group.minimumCount) {
                return getStringOrEmpty(R.string.modifiers_error_minimum).format(group.name, group.minimumCount)
            }
            if (count > limitOf(group)) {
                return getStringOrEmpty(R.string.modifiers_error_maximum).format(group.name, limitOf(group))
            }
        }
        return null
    }

    /**
     * Добавляет модификатор по правилам выбора группы: в группах «один из» выбор переходит на него,
     * в остальных растёт количество, пока не достигнут предел группы; иначе - текст ошибки.
     */
    fun addModifier(group: CategoryModifiers, modifier: Modifier, notifyListener: () -> Unit): String? {
        // In the ONE_ types, choosing a modifier clears the others. In ONE_ONE and ALL_ONE, each
        // modifier can be chosen at most once.
        val single = group.selectType == SelectType.ONE_ONE || group.selectType == SelectType.ONE_UNLIMITED
        val perModifier = if (group.selectType == SelectType.ONE_ONE || group.selectType == SelectType.ALL_ONE) 1 else Int.MAX_VALUE
        if (single) {
            // Compared by identity, so only this exact object keeps its count.
            group.modifiers?.filter { it !== modifier }?.forEach { it.itemCount = 0 }
        }
        // Example: ALL_ONE with 3 modifiers and maximumCount 2. Once two are chosen, a third is
        // refused with the maximum message. In ONE_ONE the others were just zeroed, so a second
        // add of the same modifier is refused.
        if (modifier.count >= perModifier || selectedCount(group) >= limitOf(group)) {
            // The other modifiers may have been zeroed above, so in single groups the listener
            // still hears of that change.
            if (single) notifyListener()
            return getStringOrEmpty(R.string.modifiers_error_maximum).format(group.name, limitOf(group))
        }
        modifier.itemCount = modifier.count + 1
        isModified = true
        notifyListener()
        return null
    }

    fun removeModifier(modifier: Modifier, notifyListener: () -> Unit) {
        // The count never drops below zero, yet the change is still flagged and reported.
        if (modifier.count > 0) modifier.itemCount = modifier.count - 1
        isModified = true
        notifyListener()
    }

    private fun selectedCount(group: CategoryModifiers): Int = group.modifiers.orEmpty().sumOf { it.count }
}
