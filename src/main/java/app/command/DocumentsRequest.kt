/*
 * Fetches the documents list from the API and returns the response body unchanged.
 */
package app.command

import com.foodsoul.data.ws.response.DocumentsResponse

class DocumentsRequest : BaseCommand<DocumentsResponse>(
    DocumentsResponse::class.java
) {

    override fun load(): DocumentsResponse = getApiService().documents.execute().body()!!
}
