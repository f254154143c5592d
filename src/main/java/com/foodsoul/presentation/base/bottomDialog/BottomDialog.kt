/*
 * Shows a caller-supplied view in a bottom sheet, with buttons built from a DialogConfig, and ties
 * the sheet to an owner's lifecycle. create stores the view, applies the config block and adds an
 * observer that dismisses the sheet on the owner's ON_DESTROY. onDismiss removes that observer and
 * then runs the dismiss listener. The content view is kept only in memory, so a sheet re-created
 * by the system has nothing to show and closes itself.
 */
package com.foodsoul.presentation.base.bottomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogConfig
import app.util.getAccentColor
import app.util.removeFromParent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.FoodSoul.KrasnodarNet.R

/**
 * Нижняя панель с произвольным содержимым и кнопками из [DialogConfig];
 * закрывается вместе с владельцем
 */
class BottomDialog : BottomSheetDialogFragment() {

    /**
     * Set only by create, so it is null after the system re-instantiates the fragment, and
     * onCreateView then closes the sheet.
     */
    private var contentView: View? = null
    private var removeTopLineMargin = false
    private val config = DialogConfig()
    private var dismissListener: (() -> Unit)? = null
    /**
     * Undo hook for the owner's lifecycle observer, called from onDismiss so that a closed dialog
     * is no longer held by the owner.
     */
    private var removeOwnerObserver: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = contentView
        if (content == null) {
            // после пересоздания содержимого уже нет
            dismissAllowingStateLoss()
            return null
        }
        val view = inflater.inflate(R.layout.bottom_dialog, container, false)
        val contentContainer = view.findViewById<ViewGroup>(R.id.bottomDialogContent)
        if (removeTopLineMargin) {
            (contentContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // The view is detached from any previous parent first, because addView throws if the view
        // still has one, for example when the same content is shown again.
        content.removeFromParent()
        contentContainer.addView(content)
        val buttons = view.findViewById<ViewGroup>(R.id.bottomDialogButtons)
        config.items.forEach { item ->
            val button = inflater.inflate(R.layout.dialog_button, buttons, false) as TextView
            button.text = item.title
            button.tag = item.tag
            button.setTextColor(inflater.context.getAccentColor())
            button.setOnClickListener {
                // The dialog is dismissed before the item listener runs, so the listener acts on a
                // sheet that is already closing.
                if (item.dismissDialog) dismissDialog()
                item.listener()
            }
            buttons.addView(button)
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        removeOwnerObserver?.invoke()
        dismissListener?.invoke()
    }

    fun dismissDialog() {
        // Does nothing unless the fragment is added, for example when it was created but never
        // shown, or has already been removed.
        if (isAdded) dismissAllowingStateLoss()
    }

    /** Включает или выключает кнопку, добавленную с тегом [buttonTag] */
    fun updateActionButton(enabled: Boolean, buttonTag: String) {
        // Finds the tag that was set from the config item, and does nothing if the view is not
        // created yet or no button has that tag.
        view?.findViewWithTag<View>(buttonTag)?.isEnabled = enabled
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    companion object {
        private const val TAG = "BottomDialog"

        fun create(
            contentView: View,
            owner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            init: (DialogConfig.() -> Unit)?
        ): BottomDialog = BottomDialog().apply {
            this.contentView = contentView
            this.removeTopLineMargin = removeTopLineMargin
            init?.invoke(config)
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) dismissDialog()
            }
            owner.lifecycle.addObserver(observer)
            removeOwnerObserver = { owner.lifecycle.removeObserver(observer) }
        }

        fun createAndShow(
            contentView: View,
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            init: (DialogConfig.() -> Unit)?
        ): BottomDialog = create(contentView, owner, removeTopLineMargin, init).also {
            it.show(fragmentManager, TAG)
        }
    }
}
