/*
 * Subcategory row that behaves like the group row. At creation its start padding grows by
 * menu_subcategory_indent, so it sits further in than its parent.
 */
package app.menu.holder

import android.view.View
import ru.FoodSoul.KrasnodarNet.R

/**
 * Подкатегория: сдвинута вправо относительно родительской категории
 */
class ParentCategoryViewHolder(view: View) : CategoryGroupViewHolder(view) {

    init {
        val indent = view.resources.getDimensionPixelSize(R.dimen.menu_subcategory_indent)
        // Relative padding keeps the indent on the start side in right-to-left layouts too.
        view.setPaddingRelative(view.paddingStart + indent, view.paddingTop, view.paddingEnd, view.paddingBottom)
    }
}
