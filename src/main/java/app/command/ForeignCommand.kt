/*
 * Defines the contract for commands whose load returns a ForeignResponse rather than a
 * BaseResponse.
 */
package app.command

import com.foodsoul.data.ws.response.ForeignResponse
import java.io.IOException

interface ForeignCommand<RESULT : ForeignResponse<*>> {

    @Throws(IOException::class)
    fun load(): RESULT

}
