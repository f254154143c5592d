/*
 * Shows an image that can be pinch-zoomed and dragged, and reports whether a tap landed on the
 * image or outside it. The drawn matrix is always rebuilt from two parts. baseMatrix fits the
 * drawable, centered, and is recomputed whenever the drawable or the frame changes; zoomMatrix
 * accumulates the user's pinches and drags. The gesture detectors edit only zoomMatrix and then
 * call applyMatrix, so the fit and the zoom never overwrite each other. Zoom stays between 1 and 3
 * times the fitted size, and dragging works only while zoomed in.
 */
package com.foodsoul.presentation.base.view.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Картинка, которую можно увеличить щипком и сдвинуть пальцем; касание сообщает,
 * пришлось ли оно на картинку или мимо неё
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * Maps the drawable's intrinsic bounds onto the view, centered; it depends only on the
     * drawable size and the view size.
     */
    private val baseMatrix = Matrix()
    /**
     * The user's zoom and pan, applied after the fit; it starts as identity, so scale reads 1
     * until the first pinch.
     */
    private val zoomMatrix = Matrix()
    /**
     * Reused holder for base followed by zoom; displayRect also uses it to map drawable bounds
     * into view coordinates.
     */
    private val drawMatrix = Matrix()
    /**
     * Scratch array for Matrix.getValues, shared by every read of scale.
     */
    private val values = FloatArray(9)

    private var photoTapListener: ((View, Float, Float) -> Unit)? = null
    private var outsidePhotoTapListener: ((View) -> Unit)? = null
    private var scaleChangeListener: ((Float, Float, Float, Float) -> Unit)? = null

    /**
     * Zoom relative to the fitted size, read from the x scale of zoomMatrix; postScale always
     * scales x and y by the same factor, so one axis is enough.
     */
    private val scale: Float
        get() {
            zoomMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Limits the step so the resulting scale stays within MIN_SCALE and MAX_SCALE. At
            // scale 2.5, a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2, which lands exactly on 3.
            val factor = detector.scaleFactor.coerceIn(MIN_SCALE / scale, MAX_SCALE / scale)
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            // The listener receives the scale after this step, the clamped factor and the focus
            // point.
            scaleChangeListener?.invoke(scale, factor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val rect = displayRect()
            if (rect != null && rect.contains(e.x, e.y)) {
                // Reports the tap as a fraction of the drawn image: with the image drawn from x
                // 100 to x 500, a tap at x 200 gives (200 - 100) / 400 = 0.25.
                photoTapListener?.invoke(this@PhotoView, (e.x - rect.left) / rect.width(), (e.y - rect.top) / rect.height())
            } else {
                // Taps when there is no drawable, or outside the drawn bounds, go to the outside
                // listener instead.
                outsidePhotoTapListener?.invoke(this@PhotoView)
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At the fitted size the scroll is not consumed, so the image cannot be moved until it
            // is zoomed in.
            if (scale <= MIN_SCALE) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        // With the MATRIX scale type the view draws through imageMatrix, which is set only in
        // applyMatrix.
        scaleType = ScaleType.MATRIX
    }

    fun setOnPhotoTapListener(listener: (View, Float, Float) -> Unit) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: (View) -> Unit) {
        outsidePhotoTapListener = listener
    }

    /** Слушатель получает текущий масштаб, шаг масштаба и точку, вокруг которой он изменился */
    fun setOnScaleChangeListener(listener: (Float, Float, Float, Float) -> Unit) {
        scaleChangeListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // the superclass constructor sets the layout's image before the matrices exist
        @Suppress("SENSELESS_COMPARISON")
        if (baseMatrix != null) updateBaseMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        // A new size changes the fit, so the base matrix is recomputed on every frame change while
        // the user zoom stays as it was.
        updateBaseMatrix()
        return changed
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed in, the parent is asked not to intercept, so drags pan the image instead of
        // scrolling the parent. At the fitted size the parent may take the gesture.
        parent?.requestDisallowInterceptTouchEvent(scale > MIN_SCALE)
        // Consumes every event so the view keeps receiving the rest of each gesture.
        return true
    }

    private fun updateBaseMatrix() {
        // Without a drawable there is nothing to fit, and the matrices are left as they are.
        val drawable = drawable ?: return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        applyMatrix()
    }

    private fun applyMatrix() {
        // Base is applied first and zoom second, so pinch focus points and drag distances act in
        // view coordinates on the already fitted image.
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    private fun displayRect(): RectF? {
        val drawable = drawable ?: return null
        // Maps the drawable's intrinsic bounds through drawMatrix to find where the image is drawn
        // inside the view; the result is null when there is no drawable.
        return RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()).also { drawMatrix.mapRect(it) }
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 3f
    }
}
