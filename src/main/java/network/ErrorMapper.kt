/*
 * Turns the error in a server response into the exception that screens catch, choosing one
 * exception class per ErrorType. Only device blocking, interval limits and field errors copy
 * details from the error object into the exception; the rest carry nothing but their type. The
 * exception is returned, not thrown.
 */
package network

import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ErrorType
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.EmptyFoodException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.WrongAccessKeyException
import com.foodsoul.domain.exception.WrongCaptchaException

/**
 * Превращает ошибку из ответа сервера в исключение, которое ловят экраны.
 */
object ErrorMapper {

    fun map(response: BaseResponse<*>): Throwable {
        val error = response.error
        // This when is an expression over a nullable enum, so it must list every ErrorType
        // constant plus null. A new constant fails to compile until it gets a branch.
        return when (error?.type) {
            ErrorType.SESSION -> SessionException()
            ErrorType.SESSION_NOT_FOUND -> SessionNotFountException()
            ErrorType.WRONG_ACCESS_KEY -> WrongAccessKeyException()
            ErrorType.DEVICE_BLOCKED -> DeviceBlockedException(error.blockReason)
            ErrorType.LIMIT_CONNECTIONS -> LimitConnectionsException()
            ErrorType.LIMIT_INTERVAL -> LimitIntervalException(error.message)
            ErrorType.CLIENT_FIELDS -> ClientFieldsException(error.fieldError)
            ErrorType.INIT_CAPTCHA -> InitCaptchaException()
            ErrorType.WRONG_CAPTCHA -> WrongCaptchaException()
            ErrorType.REFERRAL_CODE_NOT_FOUND -> ReferralCodeNotFountException()
            ErrorType.REFERRAL_CODE_HAVE_ORDERS -> ReferralCodeHaveOrdersException()
            ErrorType.REFERRAL_CODE_REGISTRATION -> ReferralCodeRegistrationException()
            ErrorType.EMPTY_FOOD -> EmptyFoodException()
            // Reached when the response has no error object, or an error without a type. The
            // message is then that error's message, or null if there is no error at all.
            null -> Exception(error?.message)
        }
    }
}
