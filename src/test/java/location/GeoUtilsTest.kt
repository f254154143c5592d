/*
 * Plain JUnit checks of three lookups: finding the district that holds a point, parsing an aspect
 * ratio, and reading a geocoder answer. Districts are built from squares whose coordinates are
 * strings, in the shape the polygons hold them. The geocoder test sets protocols on the shared
 * GeoResponseStore and sets them back to null at its end.
 */
package location

import app.util.AspectRatioUtils
import app.geo.GeoResponseParser
import app.geo.GeoUtils
import app.prefs.GeoResponseStore
import com.foodsoul.data.dto.geolocation.GeoFind
import com.foodsoul.data.dto.geolocation.GeoProtocolResponse
import com.foodsoul.data.dto.geolocation.GeocodingProtocol
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.Polygons
import com.foodsoul.data.ws.response.GeoResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GeoUtilsTest {

    /**
     * Corners go round the square in order, each as [lat, lon] text. For example, square(45.0,
     * 39.0, 0.1) spans 45.0–45.1 in latitude and 39.0–39.1 in longitude.
     */
    private fun square(lat: Double, lon: Double, size: Double) = listOf(
        listOf(lat, lon), listOf(lat, lon + size), listOf(lat + size, lon + size), listOf(lat + size, lon)
    ).map { point -> point.map { it.toString() } }

    private val center = District(id = 1, polygons = Polygons(listOf(square(45.0, 39.0, 0.1))))
    /**
     * This district has two polygons, and a point inside either one matches it.
     */
    private val outskirts = District(
        id = 2,
        polygons = Polygons(listOf(square(45.2, 39.0, 0.1), square(44.8, 38.8, 0.05)))
    )

    @Test
    fun districtIsTheOneWhosePolygonHoldsThePoint() {
        val districts = listOf(center, outskirts)

        assertEquals(1, GeoUtils.findDistrict(GeoCoordinates(45.05, 39.05), districts)?.id)
        assertEquals(2, GeoUtils.findDistrict(GeoCoordinates(44.82, 38.82), districts)?.id)
        // The point 45.15, 39.05 lies between center (up to 45.1) and the first outskirts square
        // (from 45.2), so no district matches. A null district list also gives null.
        assertNull(GeoUtils.findDistrict(GeoCoordinates(45.15, 39.05), districts))
        assertNull(GeoUtils.findDistrict(GeoCoordinates(45.05, 39.05), null))
    }

    @Test
    fun imageRatioIsHeightOverWidthForAnyFormat() {
        // "4:3" gives height over width: 3/4 = 0.75.
        assertEquals(0.75f, AspectRatioUtils.getRatioValue("4:3"), 0.001f)
        assertEquals(2f / 3f, AspectRatioUtils.getRatioValue("3:2"), 0.001f)
    }

    @Test
    fun geocoderAnswerWithoutTheConfiguredPathFindsNothing() {
        val find = GeoProtocolResponse(GeoFind("response.found", "object"))
        GeoResponseStore.setProtocols(listOf(GeocodingProtocol(listResponse = find, objectResponse = find)))
        val answer = GeoResponse(mapOf("response" to mapOf("status" to "empty")))

        // The configured path "response.found" leads to a key the answer lacks, so both lookups
        // return null rather than throwing.
        assertNull(GeoResponseParser.findList(answer))
        assertNull(GeoResponseParser.findObject(answer))
        GeoResponseStore.setProtocols(null)
    }
}
