package com.foodsoul.data.ws.response

/**
 * Типы ошибок сервера; у каждого своё исключение из com.foodsoul.domain.exception
 */
enum class ErrorType {
    /**
     * The error type is read by constant name. Under Gson's default enum handling, an unknown name
     * gives null.
     */
    SESSION,
    SESSION_NOT_FOUND,
    WRONG_ACCESS_KEY,
    DEVICE_BLOCKED,
    LIMIT_CONNECTIONS,
    LIMIT_INTERVAL,
    CLIENT_FIELDS,
    INIT_CAPTCHA,
    WRONG_CAPTCHA,
    REFERRAL_CODE_NOT_FOUND,
    REFERRAL_CODE_HAVE_ORDERS,
    REFERRAL_CODE_REGISTRATION,
    EMPTY_FOOD
}
