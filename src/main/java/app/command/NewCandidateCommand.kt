/*
 * Sends a candidate's application for a vacancy as a multipart request. One part is a JSON
 * document with the form fields and the other is the photo file. load() blocks until the server
 * answers and throws if the response has no body.
 */
package app.command

import app.network.ApiFactory
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.google.gson.JsonObject
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Команда на отправку анкеты кандидата на вакансию с фотографией
 */

class NewCandidateCommand(
    private val vacancyId: String,
    private val avatar: File,
    private val name: String,
    private val phone: PhoneInfo,
    private val birthday: String,
    private val gender: String,
    private val education: String,
    private val email: String,
    private val message: String,
    private val telegram: Boolean,
    private val whatsapp: Boolean,
    private val viber: Boolean,
    private val facebook: Boolean,
) : BaseCommand<NewCandidateResponse>(NewCandidateResponse::class.java) {

    @Throws(IOException::class)
    override fun load(): NewCandidateResponse {
        val json = JsonObject().apply {
            addProperty("vacancy_id", vacancyId)
            addProperty("name", name)
            // The phone is added through the app's Gson setup as a nested JSON object, unlike the
            // flat string and boolean fields.
            add("phone", ApiFactory.buildGson().toJsonTree(phone))
            addProperty("date_of_birth", birthday)
            addProperty("gender", gender)
            addProperty("education", education)
            addProperty("email", email)
            addProperty("message", message)
            addProperty("telegram", telegram)
            addProperty("whatsapp", whatsapp)
            addProperty("viber", viber)
            addProperty("facebook", facebook)
        }
        // The whole form goes as a single application/json part.
        val candidate = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val avatarPart = MultipartBody.Part.createFormData(
            "avatar", avatar.name, RequestBody.create(MediaType.parse("image/*"), avatar)
        )
        return getApiService().sendCandidate(candidate, avatarPart)
                .execute()
                .body()!!
    }

}
