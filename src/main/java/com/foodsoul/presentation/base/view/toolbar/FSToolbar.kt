/*
 * Builds a horizontal toolbar from a fixed layout with three areas: a navigation slot, a title and
 * a container of right-side icons. The containers are looked up once in init, so every method
 * works on the same views. A ToolbarItem placed in the navigation slot or on the right is tinted
 * with the title's current text color at the moment it is added. That color must therefore be in
 * place beforehand.
 */
package com.foodsoul.presentation.base.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import app.toolbar.ToolbarIconController
import app.toolbar.ToolbarItem
import app.util.getStringOrEmpty
import app.util.removeFromParent
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.FoodSoul.KrasnodarNet.R

/**
 * Тулбар экранов: элемент навигации слева, заголовок и иконки действий справа
 */
class FSToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val navigationContainer: ViewGroup
    private val titleView: BaseTextView
    private val iconsContainer: ViewGroup
    private var item: ToolbarItem? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflates custom_toolbar directly into this layout, so the ids below are looked up among
        // its own children.
        View.inflate(context, R.layout.custom_toolbar, this)
        navigationContainer = findViewById(R.id.toolbarNavigation)
        titleView = findViewById(R.id.toolbarTitle)
        iconsContainer = findViewById(R.id.toolbarIcons)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setTitle(@StringRes titleRes: Int) {
        setTitle(getStringOrEmpty(titleRes))
    }

    fun setNavigationView(view: View?) {
        // The old navigation view is removed on every call; passing null leaves the slot empty.
        navigationContainer.removeAllViews()
        view ?: return
        // The view goes through removeFromParent first, because addView rejects a child that
        // already has a parent.
        view.removeFromParent()
        (view as? ToolbarItem)?.setColor(titleView.currentTextColor)
        navigationContainer.addView(view)
    }

    fun setNavigationClickListener(listener: () -> Unit) {
        // The listener sits on the container, so taps anywhere in the slot count.
        navigationContainer.setOnClickListener { listener() }
    }

    /** Иконка действия справа и слово [word] рядом с ней, нажатие на которое действует как на иконку */
    fun addIcon(controller: ToolbarIconController, @StringRes word: Int) {
        // Inflated with iconsContainer only for its layout params, then attached explicitly on the
        // next line.
        val icon = LayoutInflater.from(context).inflate(R.layout.toolbar_icon, iconsContainer, false) as BaseImageView
        iconsContainer.addView(icon)
        controller.setImageView(icon)
        val wordView = LayoutInflater.from(context).inflate(R.layout.toolbar_icon_word, iconsContainer, false) as BaseTextView
        wordView.setText(word)
        // Taps on the word are forwarded to the icon, so whatever click listener is set on the
        // icon runs for both.
        wordView.setOnClickListener { icon.performClick() }
        iconsContainer.addView(wordView)
    }

    /** Элемент справа (город); новый заменяет прежний */
    fun setItem(item: ToolbarItem, listener: () -> Unit) {
        // Removes the previous item, so at most one is present. The new item is added at the end,
        // after any icons already added.
        this.item?.let { iconsContainer.removeView(it) }
        this.item = item
        item.setColor(titleView.currentTextColor)
        item.setOnClickListener { listener() }
        iconsContainer.addView(item)
    }
}
