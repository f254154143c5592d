package com.maps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

/**
 * Карта внутри прокручиваемого экрана: пока палец на карте, родитель не перехватывает жесты
 */
class NestedMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MapView(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Parent interception is blocked for every action except UP and CANCEL, so the parent gets
        // gestures back once the finger lifts.
        parent?.requestDisallowInterceptTouchEvent(ev.action != MotionEvent.ACTION_UP && ev.action != MotionEvent.ACTION_CANCEL)
        return super.dispatchTouchEvent(ev)
    }
}
