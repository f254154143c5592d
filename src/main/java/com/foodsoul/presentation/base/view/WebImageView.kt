/*
 * Loads an image from a URL into this view with Glide. Each call can choose a cross-fade, a center
 * crop, a circular crop and a scale type.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.foodsoul.presentation.base.view.base.BaseImageView

/**
 * Картинка, загружаемая по адресу через Glide
 */
class WebImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseImageView(context, attrs, defStyleAttr) {

    fun loadImage(
        url: String?,
        crossFade: Boolean = false,
        centerCrop: Boolean = false,
        circular: Boolean = false,
        scaleType: ScaleType? = null
    ) {
        // The scale type changes only when one is passed; otherwise the view keeps the one it
        // already has.
        scaleType?.let { this.scaleType = it }
        var request = Glide.with(this).load(url)
        if (centerCrop) request = request.centerCrop()
        if (circular) request = request.circleCrop()
        if (crossFade) request = request.transition(DrawableTransitionOptions.withCrossFade())
        // into(this) binds the request to this view and replaces any earlier Glide load still
        // targeting it.
        request.into(this)
    }
}
