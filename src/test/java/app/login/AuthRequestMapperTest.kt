/*
 * Checks how AuthRequestMapper turns an AuthDto into JSON request parameters. The phone becomes an
 * object that carries the cached phone format id, unset fields are left out, and sign-up fields
 * use the server's snake_case names.
 */
package app.login

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.auth.AuthDto
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRequestMapperTest {

    @After
    fun clearFormat() {
        // Resets the shared cached format so that it does not carry over into other tests.
        LocationPrefs.cachedPhoneFormatId = null
    }

    @Test
    fun phoneGoesWithTheChosenFormatAndOnlyTheFilledFieldsAreSent() {
        LocationPrefs.cachedPhoneFormatId = "2"

        // Only phone and captcha are set, so the whole JSON must hold just those two keys.
        val params = AuthRequestMapper.toRequestParams(AuthDto(phone = "+375291234567", captcha = "48213"))

        assertEquals(
            JsonParser.parseString("""{"phone":{"formatId":"2","number":"+375291234567"},"captcha":"48213"}"""),
            params
        )
    }

    @Test
    fun signUpFieldsAndTheCodeUseTheServerNames() {
        val auth = AuthDto(
            phone = "+79991234567", name = "Анна", gender = Gender.FEMALE, birthday = "1990-05-17",
            code = "1234", referralCode = "FRIEND", requestId = "r1"
        )

        val params = AuthRequestMapper.toRequestParams(auth)

        assertEquals("Анна", params.get("name").asString)
        // Gender is sent in lower case.
        assertEquals("female", params.get("gender").asString)
        assertEquals("1990-05-17", params.get("date_of_birth").asString)
        assertEquals("1234", params.get("security_code").asString)
        assertEquals("FRIEND", params.get("referral_code").asString)
        assertEquals("r1", params.get("request_id").asString)
    }
}
