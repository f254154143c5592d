/*
 * Checks three shared helpers: sendEmail builds a mail intent whose body survives special
 * characters, addAllMissing appends only new items, and PhotoView takes its image from the layout
 * attribute.
 */
package app.util

import android.app.Activity
import android.net.Uri
import com.foodsoul.presentation.base.view.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedHelpersTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun mailKeepsItsSubjectAndBodyWhole() {
        // The ampersand and the line break must come back intact, and a null subject arrives as an
        // empty one.
        assertTrue(activity.sendEmail("shop@example.com", null, "Заказ 5 & 6\nспасибо"))

        val mail = shadowOf(activity).nextStartedActivity.data!!
        // Re-parses the query of the mail data under a dummy scheme so that Uri can read the
        // subject and body parameters.
        val fields = Uri.parse("mail://to?" + mail.encodedSchemeSpecificPart.substringAfter('?'))
        assertEquals("", fields.getQueryParameter("subject"))
        assertEquals("Заказ 5 & 6\nспасибо", fields.getQueryParameter("body"))
    }

    @Test
    fun onlyMissingItemsAreAdded() {
        val items = mutableListOf("a", "b")

        items.addAllMissing(listOf("b", "c"), checkContains = true)

        assertEquals(listOf("a", "b", "c"), items)
    }

    @Test
    fun photoViewWithAnImageInItsLayoutIsBuilt() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_add_circle").build()

        assertNotNull(PhotoView(activity, attrs).drawable)
    }
}
