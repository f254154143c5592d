/*
 * Shows one image, given by URL in the fragment arguments, in a dialog fragment whose window is
 * stretched to match its parent. Glide loads the image with this class as the listener, and the
 * progress view is hidden when loading ends. The dialog closes if loading fails. A tap on or
 * outside the photo, or a vertical swipe, dismisses it, and the photo fades as the swipe
 * progresses. Pull-to-back is enabled only while the photo is at about its unzoomed scale, so
 * panning a zoomed photo doesn't close it.
 */
package app.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.layout.Orientation
import app.util.getScreenHeightPx
import app.util.getScreenWidthPx
import app.util.isApproxEqual
import app.util.setGone
import app.util.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.foodsoul.presentation.base.view.swipeLayout.SwipeBackLayout
import ru.FoodSoul.KrasnodarNet.R

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {

    private var photoView: PhotoView? = null
    private var progressView: View? = null
    private var swipeLayout: SwipeBackLayout? = null

    /**
     * Makes the photo view at least as large as the current screen. It runs when the view is
     * created and on each configuration change, so rotation refreshes these bounds.
     */
    private fun updateImageSize() {
        photoView?.let {
            it.minimumWidth = requireContext().getScreenWidthPx()
            it.minimumHeight = requireContext().getScreenHeightPx()
        }
    }

    /**
     * After the progress view is hidden and the dialog closes, returning false leaves Glide's
     * default failure handling of the target in place. Dismissing with state loss allowed avoids
     * the commit error thrown once state has been saved.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        progressView?.setGone()

        dismissAllowingStateLoss()
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateImageSize()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Without a context or arguments there is no URL to load, so the dialog closes and no view is
     * returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        val context = context
        val arguments = arguments
        if (context == null || arguments == null) {
            dismissAllowingStateLoss()
            return null
        }

        photoView = view.findViewById(R.id.fragment_image_view)
        progressView = view.findViewById(R.id.fragment_image_progress)
        progressView?.setVisible()
        updateImageSize()

        photoView?.run {
            setOnPhotoTapListener { _, _, _ -> dismissAllowingStateLoss() }
            setOnOutsidePhotoTapListener { dismissAllowingStateLoss() }
            // A scale close to 1 counts as unzoomed. For example, at scale 2 pulling back is
            // disabled, and it is enabled again once the photo returns near 1.
            setOnScaleChangeListener { currentScale, _, _, _ -> swipeLayout?.setEnablePullToBack(currentScale.isApproxEqual(1f)) }
            Glide.with(context)
                    .load(arguments.getString(KEY_URL_IMAGE))
                    .listener(this@ImageFullScreenDialog)
                    .into(this)
        }

        // The scale listener reads swipeLayout only when it fires, which happens after this
        // assignment has run.
        swipeLayout = view.findViewById<SwipeBackLayout>(R.id.fragment_swipe_layout)?.also {
            it.setDragDirectMode(Orientation.VERTICAL)
            it.setFinishListener { dismissAllowingStateLoss() }
            it.setBackFactor(0.2f)
            it.setEnableFinishImmediately(true)
            // Alpha is 1 minus progress. For example, a progress of 0.25 gives an alpha of 0.75.
            it.setOnSwipeBackListener { progress, _ ->
                photoView?.alpha = 1 - progress
            }
        }

        return view
    }

    /**
     * super.show throws IllegalStateException when the manager has already saved its state. The
     * exception is logged, and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            CrashlyticsManager.logMessage("ImageFullScreenDialog ${e.message}")
        }
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        progressView?.setGone()
        return false
    }

    companion object {
        const val KEY_URL_IMAGE = "url_image"

        /**
         * fullScreen only chooses the style, and both styles omit the title.
         */
        fun newInstance(urlImage: String, fullScreen: Boolean): ImageFullScreenDialog =
                ImageFullScreenDialog().apply {
                    arguments = Bundle().apply {
                        putString(KEY_URL_IMAGE, urlImage)
                    }

                    if (fullScreen) {
                        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
                    } else {
                        setStyle(STYLE_NO_TITLE, R.style.ScreenDialogStyle)
                    }
                }

        val TAG = ImageFullScreenDialog::class.java.simpleName
    }
}
