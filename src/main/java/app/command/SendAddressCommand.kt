/*
 * Selects a delivery address by sending its numeric id as "address_id" to the main API and returns
 * the reply. It sends no timestamp and keeps the base class's null cache key.
 */
package app.command

import app.json.JsonObject
import app.json.addNumber
import com.foodsoul.data.ws.response.SendAddressResponse
import java.io.IOException

/**
 * Команда на выбор адреса доставки
 */
class SendAddressCommand(private val addressId: Int) : BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): SendAddressResponse {
        val json = JsonObject().apply { addNumber("address_id", addressId) }
        return getApiService().sendAddress(json)
                .execute()
                .body()!!
    }

}
