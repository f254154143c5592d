/*
 * Map helpers that render a text label into a marker bitmap, find a center for pickup points and
 * for a polygon, check location permission, and find which district polygon holds a point. The
 * functions share no state. The polygon math treats latitude and longitude as plane coordinates,
 * and district polygons are tested through MapUtils.isPointInside.
 */
package app.geo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress

import geolocation.MapUtils

object GeoUtils {

    /**
     * Pairs the coordinates with the rendered label bitmap for placing a marker.
     */
    data class MarkerArgs(val location: GeoCoordinates?, val bitmap: Bitmap)

    /**
     * Returns null when context, location or text is null or fontSize is not positive.
     */
    fun createMarker(context: Context?, location: GeoCoordinates?, text: String?, padding: Int, fontSize: Int, color: Int): MarkerArgs? {
        if (context == null) return null
        if (location == null) return null
        if (text == null) return null
        if (fontSize <= 0) return null

        val textView = TextView(context)
        textView.text = text
        /**
         * TextView.setTextSize(float) takes scaled pixels, so fontSize is in sp; the TextView's
         * paint is then used both to measure and to draw.
         */
        textView.textSize = fontSize.toFloat()
        val paint = textView.paint
        val bounds = Rect()
        paint.getTextBounds(text, 0, textView.length(), bounds)
        paint.textAlign = Paint.Align.CENTER

        /**
         * The bitmap is the text bounds plus padding on each side: 100x30 text with padding 10
         * gives 120x50.
         */
        val bitmap = Bitmap.createBitmap(
            bounds.width() + padding * 2,
            bounds.height() + padding * 2,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        paint.color = color

        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = RectF(src)
        val xRadius: Float = 35F
        val yRadius: Float = 35F

        val backgroundPaint = Paint()
        backgroundPaint.isAntiAlias = true

        canvas.drawARGB(0, 0, 0, 0)

        // Semi-transparent white rounded background behind the text
        backgroundPaint.color = Color.parseColor("#E6FFFFFF")
        canvas.drawRoundRect(dst, xRadius, yRadius, backgroundPaint)

        backgroundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, src, backgroundPaint)

        /**
         * Text is centered horizontally; the baseline sits padding plus the descent below the
         * baseline above the bottom edge, so descenders stay inside the padding.
         */
        canvas.drawText(text, (canvas.width / 2).toFloat(), (canvas.height - padding - bounds.bottom).toFloat(), paint)

        return MarkerArgs(location, bitmap)
    }

    /**
     * Returns the center of the bounding box of the pickup coordinates, not their average: (10,20)
     * and (30,60) give (20,40). Addresses without both latitude and longitude are dropped.
     */
    fun pickupCenter(pickupAddresses: List<PickupAddress>?): GeoCoordinates {
        val coords = pickupAddresses?.filter {
            it.coordinates?.latitude != null && it.coordinates?.longitude != null
        }?.map { GeoCoordinates(it.coordinates?.latitude?.toDouble() ?: 0.0, it.coordinates?.longitude?.toDouble() ?: 0.0) }

        var minLat = 90.0
        var maxLat = -90.0
        var minLon = 180.0
        var maxLon = -180.0
        coords?.forEach {
            val lat = it.latitude
            val lon = it.longitude
            if (lat < minLat) minLat = lat
            if (lat > maxLat) maxLat = lat
            if (lon < minLon) minLon = lon
            if (lon > maxLon) maxLon = lon
        }
        // With no usable coordinates the extremes keep their start values, so the result is (0,0).
        return GeoCoordinates((maxLat + minLat) / 2, (maxLon + minLon) / 2)
    }

    /**
     * True only when both fine and coarse location are denied; either grant yields false.
     */
    fun isLocationPermissionDenied(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        return fine && coarse
    }

    /**
     * Uses the shoelace centroid formula, and a single point is returned as is. The square
     * (0,0),(0,2),(2,2),(2,0) gives (1,1) in either vertex order, because the sums and the area
     * share the same sign.
     */
    fun polygonCentroid(points: List<GeoCoordinates>): GeoCoordinates {
        if (points.size == 1) return points[0]

        var latSum = 0.0
        var lonSum = 0.0

        var i = 0
        // j starts at the last vertex so the edge closing the polygon is included; j = i++ then
        // keeps j one vertex behind i.
        var j = points.size - 1
        while (i < points.size) {
            val p1 = points[i]
            val p2 = points[j]
            val f = (p1.latitude * p2.longitude) - (p2.latitude * p1.longitude)
            latSum += (p1.latitude + p2.latitude) * f
            lonSum += (p1.longitude + p2.longitude) * f

            j = i++
        }
        val area = 6 * polygonArea(points)
        return GeoCoordinates(latSum / area, lonSum / area)
    }

    private fun polygonArea(array: List<GeoCoordinates>): Double {
        var area = 0.0
        var i = 0
        var j = array.size - 1
        while (i < array.size) {
            val p1 = array[i]
            val p2 = array[j]
            area += p1.latitude * p2.longitude
            area -= p1.longitude * p2.latitude
            j = i++
        }
        // Signed area, positive or negative by vertex order; polygonCentroid multiplies it by 6 as
        // the formula's divisor.
        return area / 2
    }

    /**
     * Returns the first district, in list order, with any polygon containing the point, or null.
     * Each coordinate pair is read as [0] latitude, [1] longitude.
     */
    fun findDistrict(point: GeoCoordinates, districts: List<District>?): District? {
        districts?.forEach {
            val coords = it.polygons?.coordinates
            coords?.forEach { polygon ->
                val geoCoordinates = polygon.map { coord -> GeoCoordinates(coord[0].toDouble(), coord[1].toDouble()) }
                if (MapUtils.isPointInside(point, geoCoordinates)) {
                    return it
                }
            }
        }
        return null
    }
}
