/*
 * Builds bottom-sheet dialogs and item pickers from activities, views and fragments. Activity
 * variants use supportFragmentManager. Fragment variants use childFragmentManager, so their
 * dialogs belong to the fragment. Each picker wires a BottomPickerView to its own dialog. Choosing
 * an item calls the listener and then dismisses the dialog, while the picker's other callback only
 * dismisses it.
 */
package app.util

import android.view.View
import app.branch.select.InjectedFragment
import app.dialog.DialogConfig
import app.dialog.addButton
import app.sheet.BottomPickerView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import activity.BaseActivity
import ru.FoodSoul.KrasnodarNet.R

/**
 * Creates the dialog but does not show it, so the caller must show it. By default one button is
 * added, labelled with the given text or the general hide string.
 */
fun BaseActivity.createBottomDialog(
        contentView: View,
        showHideButton: Boolean = true,
        removeTopLineMargin: Boolean = false,
        hideButtonText: String? = null,
        onHideButtonClick: (() -> Unit)? = null): BottomDialog {
    return BottomDialog.create(contentView, this, removeTopLineMargin) {
        if (showHideButton) {
            addButton(hideButtonText ?: getStringOrEmpty(R.string.general_hide)) {
                onHideButtonClick?.invoke()
            }
        }
    }
}

fun BaseActivity.showBottomDialogWith(contentView: View, init: (DialogConfig.() -> Unit)?): BottomDialog {
    return BottomDialog.createAndShow(contentView, supportFragmentManager, this, false, init)
}

fun InjectedFragment.showChildBottomDialog(
        contentView: View,
        hideButtonText: String? = null,
        onHideButtonClick: (() -> Unit)? = null): BottomDialog {
    return BottomDialog.createAndShow(contentView, childFragmentManager, viewLifecycleOwner, false) {
        addButton(hideButtonText ?: getStringOrEmpty(R.string.general_hide)) {
            onHideButtonClick?.invoke()
        }
    }
}

/**
 * Does nothing when the view's context is not a BaseActivity itself, for example a wrapped
 * context.
 */
fun <T> View.showPickerFromView(
        items: List<T>,
        currentItem: T,
        transform: (T) -> String,
        listener: (T) -> Unit) {
    (context as? BaseActivity)?.showPicker(items, currentItem, transform, listener)
}

fun View.showStringPickerFromView(
        items: List<String>,
        currentItem: String?,
        listener: (String) -> Unit) {
    (context as? BaseActivity)?.showStringPicker(items, currentItem, listener)
}

fun <T> BaseActivity.showPicker(
        items: List<T>,
        currentItem: T,
        transform: (T) -> String,
        listener: (T) -> Unit) {
    val contentView = BottomPickerView(this)
    val dialog = BottomDialog.create(contentView, this, true, null)
    // The listener runs before the dialog is dismissed, so it still sees the dialog as open.
    contentView.showWithTransform(items, currentItem, transform, { dialog.dismissDialog() }) {
        listener(it)
        dialog.dismissDialog()
    }
    dialog.show(supportFragmentManager, "BottomDialog")
}

fun BaseActivity.showStringPicker(
        items: List<String>,
        currentItem: String?,
        listener: (String) -> Unit) {
    val contentView = BottomPickerView(this)
    val dialog = BottomDialog.create(contentView, this, true, null)
    contentView.showStrings(items, currentItem, { dialog.dismissDialog() }) {
        listener(it)
        dialog.dismissDialog()
    }
    dialog.show(supportFragmentManager, "BottomDialog")
}

/**
 * Unlike the activity picker, `currentItem` may be null here and the items are shown without
 * degrees.
 */
fun <T> InjectedFragment.showChildPicker(
        items: List<T>,
        currentItem: T?,
        transform: (T) -> String,
        listener: (T) -> Unit) {
    val contentView = BottomPickerView(context)
    val dialog = BottomDialog.create(contentView, this, true, null)
    contentView.showWithoutDegrees(items, currentItem, transform, { dialog.dismissDialog() }) {
        listener(it)
        dialog.dismissDialog()
    }
    // The dialog is registered with the fragment's own manager, not the activity's.
    dialog.show(childFragmentManager, "BottomDialog")
}
