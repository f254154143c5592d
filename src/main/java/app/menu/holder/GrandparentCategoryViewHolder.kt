package app.menu.holder

import android.view.View

/**
 * Категория верхнего уровня
 */
class GrandparentCategoryViewHolder(view: View) : CategoryGroupViewHolder(view)
