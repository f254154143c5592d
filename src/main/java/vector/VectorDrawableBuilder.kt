/*
 * Inflates a vector drawable from its XML resource and lets callers recolour single paths found by
 * name, chaining fillColor and strokeColor on the returned path. The androidx lookup of a path by
 * name and the path colour setters are both reached by reflection. Each colour change invalidates
 * the wrapper so that it redraws.
 */
package vector

import android.content.Context
import android.graphics.drawable.DrawableWrapper
import android.util.Xml
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import org.xmlpull.v1.XmlPullParser

/**
 * Векторная картинка, пути которой (android:name в разметке) перекрашиваются по имени
 */
class VectorDrawableBuilder(context: Context, @DrawableRes resId: Int) : DrawableWrapper(inflate(context, resId)) {

    /**
     * If the lookup returns null, colour calls on the returned path do nothing.
     */
    fun path(name: String): VectorPath = VectorPath(targetByName.invoke(drawable, name))

    inner class VectorPath(private val path: Any?) {

        fun fillColor(@ColorInt color: Int): VectorPath = apply { setColor("setFillColor", color) }

        fun strokeColor(@ColorInt color: Int): VectorPath = apply { setColor("setStrokeColor", color) }

        private fun setColor(setter: String, color: Int) {
            val path = path ?: return
            path.javaClass.getDeclaredMethod(setter, Int::class.javaPrimitiveType).apply { isAccessible = true }.invoke(path, color)
            invalidateSelf()
        }
    }

    private companion object {

        // пути векторной картинки androidx открывает только своему пакету
        val targetByName = VectorDrawableCompat::class.java.getDeclaredMethod("getTargetByName", String::class.java)
            .apply { isAccessible = true }

        fun inflate(context: Context, @DrawableRes resId: Int): VectorDrawableCompat {
            val parser = context.resources.getXml(resId)
            try {
                var type = parser.next()
                // Advances to the first start tag, the root element, because createFromXmlInner
                // reads from the parser's current position.
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    type = parser.next()
                }
                return VectorDrawableCompat.createFromXmlInner(context.resources, parser, Xml.asAttributeSet(parser), context.theme)
            } finally {
                // The parser is closed whether or not inflation throws.
                parser.close()
            }
        }
    }
}
