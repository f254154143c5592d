package com.foodsoul.domain.exception

import com.foodsoul.data.dto.FieldError

/**
 * Для входа нужно заполнить поля профиля, перечисленные в [fieldError]
 */
class ClientFieldsException(val fieldError: FieldError?) : Exception()
