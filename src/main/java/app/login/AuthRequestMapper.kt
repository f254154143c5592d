/*
 * Builds the JSON body for an auth request from an AuthDto, adding a key only for each property
 * that is non-null, under snake_case names. The phone is wrapped in a PhoneInfo with the
 * location's format id and serialised by Gson as a nested object.
 */
package app.login

import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.auth.AuthDto
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Locale
import app.prefs.LocationPrefs

object AuthRequestMapper {

    fun toRequestParams(authDto: AuthDto): JsonObject {
        val params = JsonObject()

        authDto.phone?.let {
            // The format id always comes from LocationPrefs; the DTO supplies only the number.
            val phone = PhoneInfo(LocationPrefs.getPhoneFormatId(), it)
            params.add("phone", Gson().toJsonTree(phone))
        }

        authDto.name?.let {
            params.addProperty("name", it)
        }

        authDto.gender?.let {
            // Sends the gender enum constant's name in lower case, using Locale.US so the result
            // does not depend on the device locale.
            params.addProperty("gender", it.name.lowercase(Locale.US))
        }

        authDto.birthday?.let {
            params.addProperty("date_of_birth", it)
        }

        authDto.captcha?.let {
            params.addProperty("captcha", it)
        }

        authDto.code?.let {
            params.addProperty("security_code", it)
        }

        authDto.referralCode?.let {
            params.addProperty("referral_code", it)
        }

        authDto.requestId?.let {
            params.addProperty("request_id", it)
        }

        return params
    }
}
