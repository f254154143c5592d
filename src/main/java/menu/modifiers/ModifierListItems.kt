package menu.modifiers

import app.diff.DiffItem
import com.foodsoul.data.dto.foods.CategoryModifiers

/**
 * Шапка с блюдом; [updateHeader] заставляет перерисовать её при следующем обновлении списка
 */
class HeaderItem(override val diffId: Int, private val updateHeader: Boolean) : DiffItem {
    /**
     * identityHashCode differs for each new instance, so a header built with updateHeader always
     * counts as changed. Otherwise the hash equals diffId and stays stable.
     */
    override val hash: Int
        get() = if (updateHeader) System.identityHashCode(this) else diffId
}

/** Заголовок группы модификаторов */
class CategoryItem(val categoryModifiers: CategoryModifiers) : DiffItem {
    /**
     * The id is negated, so category 5 has diffId -5 and cannot collide with items that use
     * non-negative ids.
     */
    override val diffId: Int
        get() = -categoryModifiers.id
    override val hash: Int
        get() = categoryModifiers.name.hashCode()
}

/** Строка «модификаторов нет» */
class DescriptionItem(override val diffId: Int) : DiffItem {
    override val hash: Int
        get() = diffId
}

/** Подсказка о том, умножаются ли модификаторы на количество блюд */
class MultiplierItem(override val diffId: Int) : DiffItem {
    override val hash: Int
        get() = diffId
}

/** Пищевая ценность блюда с выбранными модификаторами; меняется с каждым выбором */
class MacrosItem(override val diffId: Int) : DiffItem {
    override val hash: Int
        get() = System.identityHashCode(this)
}

/** Заголовок блока пищевой ценности */
class MacrosHeaderItem(override val diffId: Int) : DiffItem {
    override val hash: Int
        get() = diffId
}
