package com.foodsoul.data.dto.personal

import app.input.InputViewType
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Поле формы оформления заказа, собранное из описания поля с сервера
 */
class PersonalInfoModel(
    val name: TextDataModelName,
    val group: PersonalFields?,
    val required: Boolean,
    val length: Int?,
    val hint: String,
    val value: String,
    val type: InputViewType,
    val fieldType: TextDataType?
)
