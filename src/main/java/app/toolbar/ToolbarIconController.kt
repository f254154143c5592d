/*
 * Keeps the icon resource, click handler and visibility for a toolbar image that may be attached
 * later or replaced. Each setter stores its value and applies it to the current view if there is
 * one. setImageView replays all stored state onto a newly attached view, so the setters can be
 * called before or after attachment.
 */
package app.toolbar

import androidx.annotation.DrawableRes
import app.util.setVisibleAnimated
import com.foodsoul.presentation.base.view.base.BaseImageView

class ToolbarIconController {

    @DrawableRes
    private var iconRes: Int = 0

    private var onClick: (() -> Unit)? = null

    private var imageView: BaseImageView? = null

    private var visible = true

    fun setOnClick(listener: (() -> Unit)?) {
        onClick = listener
        if (listener == null) {
            imageView?.setOnClickListener(null)
        } else {
            // The listener reads the onClick field when tapped, so a later handler change applies
            // without reinstalling it.
            imageView?.setOnClickListener { onClick?.invoke() }
        }
    }

    fun setIconRes(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
        imageView?.setImageResource(iconRes)
    }

    fun setImageView(imageView: BaseImageView?) {
        this.imageView = imageView
        imageView?.setImageResource(iconRes)
        imageView?.setVisibleAnimated(visible)
        // A listener is installed even when no handler is stored yet; tapping then does nothing.
        imageView?.setOnClickListener { onClick?.invoke() }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        imageView?.setVisibleAnimated(visible)
    }
}
