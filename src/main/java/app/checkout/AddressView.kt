/*
 * Checkout address screen contract: it saves an address, asks for one through success or failure
 * callbacks, and shows text blocks.
 */
package app.checkout

import app.sheet.ActionListener
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.address.Address

interface AddressView : ActionListener {
    fun saveAddress(address: Address)

    fun requestAddress(success: (Address) -> Unit, failure: (String) -> Unit)

    fun showTexts(texts: List<TextData>)
}
