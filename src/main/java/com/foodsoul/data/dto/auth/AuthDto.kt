/*
 * Mutable holder filled in step by step during phone sign-in. The two setters store the request id
 * of the chosen confirmation method together with its link or phone number.
 */
package com.foodsoul.data.dto.auth

import com.foodsoul.data.dto.Gender
import java.io.Serializable

/**
 * Данные входа по телефону, которые пользователь вводит по шагам
 */
class AuthDto(
    var phone: String? = null,
    var name: String? = null,
    var gender: Gender? = null,
    var birthday: String? = null,
    var captcha: String? = null,
    var code: String? = null,
    var referralCode: String? = null,
    var requestId: String? = null
) : Serializable {

    var methods: AuthMethods? = null
    var telegramLink: String? = null
    var callPhone: String? = null

    fun setTelegramValues(telegramRequestId: String?, telegramLink: String?) {
        // Both setters write the same requestId, so the method chosen last wins.
        requestId = telegramRequestId
        this.telegramLink = telegramLink
    }

    fun setPhoneCallValues(phoneCallRequestId: String?, phoneCallNumber: String?) {
        requestId = phoneCallRequestId
        callPhone = phoneCallNumber
    }
}
