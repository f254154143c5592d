package app.offers

import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.auth.AuthDto
import da.e_2
import da.m_2
import java.util.Locale
import app.prefs.LocationPrefs

object AuthRequestMapper {

    fun toRequestParams(authDto: AuthDto): m_2 {
        val params = m_2()

        authDto.phone?.let {
            val phone = PhoneInfo(LocationPrefs.getPhoneFormatId(), it)
            params.p("phone", e_2().z(phone))
        }

        authDto.name?.let {
            params.t("name", it)
        }

        authDto.gender?.let {
            params.t("gender", it.name.lowercase(Locale.US))
        }

        authDto.birthday?.let {
            params.t("date_of_birth", it)
        }

        authDto.captcha?.let {
            params.t("captcha", it)
        }

        authDto.code?.let {
            params.t("security_code", it)
        }

        authDto.referralCode?.let {
            params.t("referral_code", it)
        }

        authDto.requestId?.let {
            params.t("request_id", it)
        }

        return params
    }
}
