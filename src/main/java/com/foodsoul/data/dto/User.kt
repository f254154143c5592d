/*
 * Keeps the order form values the user entered in a map keyed by TextDataModelName enum names,
 * together with the phone format ids and the delivery address. clear resets all of them.
 */
package com.foodsoul.data.dto

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Введённые пользователем данные для заказа (сохраняются между заказами)
 */
class User {
    /**
     * Keys are enum constant names, so getData, setData and the phone property all use the same
     * key for a field.
     */
    private val data: HashMap<String, String> = HashMap()
    var senderPhoneFormatId: String? = null
    var recipientPhoneFormatId: String? = null
    var address: Address = Address()

    /** Телефон отправителя */
    var phone: String?
        get() = getData(TextDataModelName.SENDER_PHONE_NUMBER)
        set(value) {
            // Assigning null removes the entry instead of storing null.
            if (value == null) data.remove(TextDataModelName.SENDER_PHONE_NUMBER.name)
            else setData(TextDataModelName.SENDER_PHONE_NUMBER, value)
        }

    fun getData(name: TextDataModelName): String? = data[name.name]

    fun setData(name: TextDataModelName, value: String) {
        data[name.name] = value
    }

    fun clear() {
        data.clear()
        senderPhoneFormatId = null
        recipientPhoneFormatId = null
        address = Address()
    }
}
