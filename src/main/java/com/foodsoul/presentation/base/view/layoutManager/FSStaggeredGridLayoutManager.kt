/*
 * Vertical staggered grid whose column count can be recomputed from the screen width through
 * getGridColumns.
 */
package com.foodsoul.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.getGridColumns

/**
 * Сетка списка: число колонок пересчитывается по ширине экрана
 */
class FSStaggeredGridLayoutManager(private val context: Context, spanCount: Int) :
    StaggeredGridLayoutManager(spanCount, VERTICAL) {

    fun updateSpanCount() {
        // Clamped to at least 1 because StaggeredGridLayoutManager rejects span counts below 1.
        spanCount = context.getGridColumns().coerceAtLeast(1)
    }
}
