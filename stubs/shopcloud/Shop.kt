// Stand-in for the shop API's server side (see StubServer.kt): the restaurant chain of the data file and what
// its clients send while it runs (sessions, accounts, orders, favourites, feedback, chat, candidates, push tokens).
// Every ApiService method has a handler here; each answer is one of the app's response classes, written with
// ApiFactory.buildGson().
package shopcloud

import app.authorize.AccessKey
import app.network.ApiFactory
import app.network.ApiService
import app.util.toDecimalString
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.Notification
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.auth.AuthMethods
import com.foodsoul.data.dto.auth.AuthSession
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.data.dto.bonuses.BonusType
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatus
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.OrderFeedBack
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeocodingProtocol
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.history.HistoryDiscount
import com.foodsoul.data.dto.history.HistoryDiscountType
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.history.OrderModifier
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.payment.MessageSettings
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.data.ws.response.AboutResponse
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.AppVersion
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.BranchData
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.data.ws.response.ErrorType
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.Locations
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.data.ws.response.OffersIdsResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.data.ws.response.ResponseError
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.data.ws.response.ServerTime
import com.foodsoul.data.ws.response.Settings
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.data.ws.response.VersionAppResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.ParameterizedType
import java.util.Calendar
import java.util.Date
import java.util.Random
import kotlin.math.abs
import kotlin.math.min
import retrofit2.http.GET
import retrofit2.http.POST

/** The data file: one restaurant chain in the shape of the app's classes. */
class ShopData(
    val settings: Settings? = null,
    val translations: Map<String, Map<String, String>>? = null,
    val locations: Locations? = null,
    val geocoding: List<GeocodingProtocol>? = null,
    val geocoderAddresses: List<GeoAddress>? = null,
    val branches: Map<String, BranchDataResponse>? = null,
    val about: About? = null,
    val documents: List<Document>? = null,
    val vacancies: List<Vacancy>? = null,
    val notifications: List<Notification>? = null,
    val orderFeedbacks: List<OrderFeedBack>? = null,
    val chatGreeting: String? = null,
    val registrationBonuses: Double = 0.0,
    val appVersion: String? = null,
    val minimumAppVersion: String? = null
)

class Document(val name: String = "", val text: String = "")

/** An error answer: the handler's response class is sent with this error in its body. */
class Failure(val type: ErrorType?, message: String, val fieldError: FieldError? = null) : Exception(message)

class Shop(json: String) {

    private class Session(val id: String, val phone: String) {
        var code: String? = null
        var codeTime = 0L
        var authorized = false
        var signUp = JsonObject()
    }

    private class Account(var client: Client) {
        val bonuses = ArrayList<BonusReport>()
        val addresses = ArrayList<Address>()
    }

    private class Placed(val owner: String, var order: Order, val offerIds: List<String>)

    private class Route(val method: String, val path: Regex, val name: String, val responseClass: Class<*>)

    private val gson = ApiFactory.buildGson()
    private val data = gson.fromJson(json, ShopData::class.java)
    private val version = System.currentTimeMillis()
    private val random = Random()
    private var lastId = 0

    private val sessions = LinkedHashMap<String, Session>()
    private val accounts = HashMap<String, Account>()
    private val accessKeys = HashSet<String>()
    private val captchas = HashMap<String, String>()
    private val trustedDevices = HashSet<String>()
    private val favorites = HashMap<String, LinkedHashSet<Int>>()
    private val orders = ArrayList<Placed>()
    private val feedbacks = ArrayList<Pair<String, FeedBack>>()
    private val chats = HashMap<String, ArrayList<Message>>()
    private val images = HashMap<String, ByteArray>()

    /** What clients sent that has no answer of its own: push tokens and chosen cities by device, candidates. */
    val pushTokens = HashMap<String, String>()
    val cities = HashMap<String, Int>()
    val candidates = ArrayList<JsonObject>()
    /** Vacancies closed while the server runs: they take no more candidates. */
    val closedVacancies = HashSet<String>()
    /** How many times clients asked for the statuses of their chat messages. */
    @Volatile var statusRequests = 0
    /** The bodies of the orders the server took (sendOrder, sendWebOrder "new"), in turn. */
    val orderBodies = ArrayList<JsonObject>()

    private val handlers: Map<String, (Request) -> BaseResponse<*>> = mapOf(
        "signIn" to ::signIn,
        "getAccessKey" to ::getAccessKey,
        "getClient" to ::getClient,
        "updateProfile" to ::updateProfile,
        "getClientBonuses" to ::getClientBonuses,
        "getAddresses" to ::getAddresses,
        "sendAddress" to ::sendAddress,
        "sendLocation" to ::sendLocation,
        "sendPushToken" to ::sendPushToken,
        "getSettings" to ::getSettings,
        "getTime" to ::getTime,
        "getTranslations" to ::getTranslations,
        "getLocations" to ::getLocations,
        "getGeocodingProtocols" to ::getGeocodingProtocols,
        "getDocuments" to ::getDocuments,
        "getVersionApp" to ::getVersionApp,
        "getBranchData" to ::getBranchData,
        "getAbout" to ::getAbout,
        "getFavorites" to ::getFavorites,
        "updateFavorite" to ::updateFavorite,
        "getPromoOffer" to ::getPromoOffer,
        "sendOffersIds" to ::sendOffersIds,
        "sendOrder" to ::sendOrder,
        "sendWebOrder" to ::sendWebOrder,
        "getOrderHistory" to ::getOrderHistory,
        "cancelOrder" to ::cancelOrder,
        "getOrderFeedBacks" to ::getOrderFeedBacks,
        "getFeedBacks" to ::getFeedBacks,
        "sendFeedback" to ::sendFeedback,
        "getNotifications" to ::getNotifications,
        "getVacancies" to ::getVacancies,
        "sendCandidate" to ::sendCandidate,
        "getChat" to ::getChat,
        "sendJson" to ::sendJson,
        "getMessageStatuses" to ::getMessageStatuses,
        "uploadImage" to ::uploadImage
    )

    /** ApiService's methods with their verb, path (path parameters as groups) and response class. */
    private val routes = ApiService::class.java.methods.map { method ->
        val get = method.getAnnotation(GET::class.java)?.value
        val path = get ?: method.getAnnotation(POST::class.java).value
        check(method.name in handlers) { "no handler for ApiService.${method.name}" }
        val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
        val responseClass = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        Route(if (get != null) "GET" else "POST", Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), method.name, responseClass)
    }.sortedBy { it.path.pattern.count { c -> c == '(' } }

    /** The JSON answer to a call of [path] (relative to the API's base address), or null if no route has it. */
    @Synchronized
    fun answer(path: String, request: Request): String? {
        val route = routes.firstOrNull { it.method == request.method && it.path.matches(path) } ?: return null
        request.arg = route.path.matchEntire(path)?.groupValues?.getOrNull(1)
        val response = try {
            val key = request.header("Token-Access")
            if (key != null && key !in accessKeys && route.name != "getAccessKey") {
                throw Failure(ErrorType.WRONG_ACCESS_KEY, "Ключ доступа недействителен")
            }
            handlers.getValue(route.name)(request)
        } catch (failure: Failure) {
            (route.responseClass.getDeclaredConstructor().newInstance() as BaseResponse<*>).apply {
                error = ResponseError(failure.type, failure.message, failure.fieldError)
            }
        }
        return gson.toJson(response)
    }

    /** The captcha of the device [section] (the app's UUID): its text is the one the next sign-in must send. */
    @Synchronized
    fun captchaFor(section: String): String = captchas.getOrPut(section) { digits(5) }

    /** The code last sent by SMS to [phone] (digits only), as the client would read it on the phone. */
    @Synchronized
    fun codeSentTo(phone: String): String? =
        sessions.values.lastOrNull { it.phone.filter(Char::isDigit).endsWith(phone.filter(Char::isDigit)) }?.code

    /** The profile the server holds for [phone] (digits only). */
    @Synchronized
    fun clientOf(phone: String): Client? = accounts.entries.firstOrNull { it.key.endsWith(phone) }?.value?.client

    /** The orders the server holds, in turn, as their owners see them. */
    @Synchronized
    fun placedOrders(): List<Order> = orders.map { it.order }

    @Synchronized
    fun image(id: String): ByteArray? = images[id]

    /** The geocoder's answer (the data file's geocoding protocol): the addresses whose name holds [text]. */
    fun geocode(text: String): String = gson.toJson(mapOf("response" to mapOf("found" to
        data.geocoderAddresses.orEmpty().filter { text.isNotBlank() && it.name.orEmpty().contains(text.trim(), true) })))

    /** The documents page of the chain (LocationPrefs.getDocumentsUrl). */
    fun documentsPage(): String = data.documents.orEmpty().joinToString("", "<html><body>", "</body></html>") {
        "<h2>${it.name}</h2><p>${it.text}</p>"
    }

    // Sign-in, sessions, profile

    private fun signIn(request: Request): BaseResponse<*> {
        if (request.arg != "signInByPhone") throw Failure(null, "Вход через Telegram недоступен")
        val sessionId = request.header("Session")
        val current = sessionId?.let { sessions[it] ?: throw Failure(ErrorType.SESSION, "Сессия устарела") }
        val phoneInfo = request.body.get("phone")?.let { gson.fromJson(it, PhoneInfo::class.java) }
        val number = phoneInfo?.number?.filter(Char::isDigit).orEmpty()
        if (number.length < 10) throw fieldError("phone", "Неверный номер телефона")
        val phone = "${phoneInfo?.formatId}:$number"

        val uuid = request.header("UUID").orEmpty()
        if (data.settings?.options?.captchaEnabled == true && uuid !in trustedDevices) {
            val captcha = request.string("captcha") ?: run {
                captchas[uuid] = digits(5)
                throw Failure(ErrorType.INIT_CAPTCHA, "Введите код с картинки")
            }
            if (captcha != captchas[uuid]) {
                captchas[uuid] = digits(5)
                throw Failure(ErrorType.WRONG_CAPTCHA, "Неверный код с картинки")
            }
            trustedDevices.add(uuid)
        }

        val code = request.string("security_code")
        if (code == null) {
            if (phone !in accounts && request.string("name").isNullOrBlank()) throw fieldError("name", "Укажите имя")
            if (current != null && current.phone == phone && now() - current.codeTime < CODE_INTERVAL) {
                val seconds = (CODE_INTERVAL - (now() - current.codeTime)) / 1000 + 1
                throw Failure(ErrorType.LIMIT_INTERVAL, "Новый код можно запросить через $seconds с")
            }
            val session = Session(newId(), phone)
            session.code = digits(4)
            session.codeTime = now()
            session.signUp = request.body
            sessions[session.id] = session
            // The code is only printed to the server's standard output here, while the real
            // service texts it to the phone. codeSentTo is how the other side of the exchange
            // reads it back.
            println("SMS ${phoneInfo?.number}: код для входа ${session.code}")
            return AuthResponse(
                AuthSession(sessionId = session.id, methods = AuthMethods("sms", listOf("sms")), isSmsCode = true)
            )
        }
        if (current == null || current.phone != phone || current.code == null) throw Failure(ErrorType.SESSION, "Запросите код заново")
        if (code != current.code) throw fieldError("security_code", "Неверный код")
        current.code = null
        current.authorized = true
        if (phone !in accounts) {
            val signUp = current.signUp
            val account = Account(
                Client(
                    name = signUp.get("name")?.asString,
                    phone = phoneInfo,
                    dateOfBirth = signUp.get("date_of_birth")?.asString,
                    gender = signUp.get("gender")?.asString?.let { Gender.valueOf(it.uppercase()) }
                )
            )
            if (data.registrationBonuses > 0) account.bonuses.add(bonus(BonusType.REGISTRATION, data.registrationBonuses))
            accounts[phone] = account
        }
        return AuthResponse(AuthSession(sessionId = current.id))
    }

    private fun getAccessKey(request: Request): BaseResponse<*> {
        val key = newId()
        accessKeys.add(key)
        return BaseResponse<AccessKey>().apply { data = AccessKey(key, accessKeys.size) }
    }

    /** POST: the signed-in client; GET: signs the session out and answers the client it belonged to. */
    private fun getClient(request: Request): BaseResponse<*> {
        if (request.method == "GET") {
            val session = request.header("Session")?.let { sessions[it] }
            val account = session?.takeIf { it.authorized }?.let { accounts[it.phone] }
            session?.let { sessions.remove(it.id) }
            return ClientResponse().apply { data = account?.let { clientOf(it) } }
        }
        return ClientResponse().apply { data = clientOf(account(request)) }
    }

    private fun updateProfile(request: Request): BaseResponse<*> {
        if (request.arg != "update") throw Failure(null, "Неизвестное действие ${request.arg}")
        val account = account(request)
        val name = request.string("name")
        if (name.isNullOrBlank()) throw fieldError("name", "Укажите имя")
        val old = account.client
        account.client = Client(
            name = name,
            phone = old.phone,
            dateOfBirth = request.string("date_of_birth") ?: old.dateOfBirth,
            gender = request.string("gender")?.let { Gender.valueOf(it.uppercase()) } ?: old.gender
        )
        return ClientResponse().apply { data = clientOf(account) }
    }

    private fun getClientBonuses(request: Request): BaseResponse<*> = ClientBonusesResponse().apply {
        data = page(account(request).bonuses.reversed(), request) { it.id }
        timestamp = now()
    }

    private fun getAddresses(request: Request): BaseResponse<*> = AddressesResponse().apply {
        data = ArrayList(account(request).addresses)
        timestamp = now()
    }

    /** Deletes an address of the client (the app calls it on delete). */
    private fun sendAddress(request: Request): BaseResponse<*> {
        val id = request.long("address_id")?.toInt()
        if (!account(request).addresses.removeAll { it.id == id }) throw Failure(null, "Адрес не найден")
        return SendAddressResponse()
    }

    private fun sendLocation(request: Request): BaseResponse<*> {
        owner(request)
        val cityId = request.long("city_id")?.toInt()
        if (allCities().none { it.id == cityId }) throw Failure(null, "Город не найден")
        cities[request.header("UUID").orEmpty()] = cityId!!
        return SendStaticResponse(isSuccess = true)
    }

    private fun sendPushToken(request: Request): BaseResponse<*> {
        val token = request.string("token")
        if (!token.isNullOrEmpty()) pushTokens[request.header("UUID").orEmpty()] = token
        return SendStaticResponse(isSuccess = !token.isNullOrEmpty())
    }

    // The chain's data

    private fun getSettings(request: Request): BaseResponse<*> = versioned(request, SettingsResponse(data.settings))

    private fun getTime(request: Request): BaseResponse<*> = TimeResponse().apply {
        data = ServerTime(now() / 1000 - (request.long("timestamp") ?: 0))
    }

    private fun getTranslations(request: Request): BaseResponse<*> = versioned(request, TranslateResponse().apply {
        val translations = this@Shop.data.translations.orEmpty()
        data = translations[request.header("Language")] ?: translations[DEFAULT_LANGUAGE]
    })

    private fun getLocations(request: Request): BaseResponse<*> =
        versioned(request, LocationsResponse().apply { data = this@Shop.data.locations })

    private fun getGeocodingProtocols(request: Request): BaseResponse<*> = GeocodingProtocolResponse(data.geocoding)

    private fun getDocuments(request: Request): BaseResponse<*> = DocumentsResponse().apply {
        data = this@Shop.data.documents.orEmpty().map { it.name }
    }

    /** Whether the app's version is older than the current one, and whether it is too old to be used. */
    private fun getVersionApp(request: Request): BaseResponse<*> = VersionAppResponse().apply {
        val current = request.string("current_version_app").orEmpty()
        data = AppVersion(
            update = compareVersions(current, this@Shop.data.appVersion.orEmpty()) < 0,
            force = compareVersions(current, this@Shop.data.minimumAppVersion.orEmpty()) < 0
        )
    }

    /** The menu of the branch the call names, with the offers that have not expired. */
    private fun getBranchData(request: Request): BaseResponse<*> {
        val branch = branch(request)
        return versioned(request, BranchDataResponse(
            labels = branch.labels,
            modifiers = branch.modifiers,
            regionalSettings = branch.regionalSettings,
            specialOffers = branch.specialOffers.orEmpty().filter { it.isItVisible() }
        ).apply {
            data = BranchData(branch.data?.categoryFoods, branch.data?.items)
        })
    }

    private fun getAbout(request: Request): BaseResponse<*> = versioned(request, AboutResponse(data.about))

    private fun getVacancies(request: Request): BaseResponse<*> =
        versioned(request, VacanciesResponse().apply { data = this@Shop.data.vacancies })

    /** Newest first; without a limit, one page of [NOTIFICATIONS_PAGE]. */
    private fun getNotifications(request: Request): BaseResponse<*> = NotificationResponse(
        page(data.notifications.orEmpty().sortedByDescending { it.date }, request, NOTIFICATIONS_PAGE) { it.id }
    ).apply { timestamp = now() }

    private fun getOrderFeedBacks(request: Request): BaseResponse<*> = OrderFeedBackResponse().apply {
        data = this@Shop.data.orderFeedbacks
    }

    // Favourites

    private fun getFavorites(request: Request): BaseResponse<*> = FavoriteResponse().apply {
        data = favorites[owner(request)].orEmpty().toList()
    }

    private fun updateFavorite(request: Request): BaseResponse<*> {
        val items = request.body.getAsJsonObject("items") ?: throw Failure(null, "Нет изменений избранного")
        val ids = favorites.getOrPut(owner(request)) { LinkedHashSet() }
        items.getAsJsonArray("add")?.forEach { ids.add(it.asInt) }
        items.getAsJsonArray("delete")?.forEach { ids.remove(it.asInt) }
        return UpdateFavoriteResponse()
    }

    // Special offers

    private fun getPromoOffer(request: Request): BaseResponse<*> = GetPromoOfferResponse().apply {
        val code = request.string("promo_code")
        data = offers(request).firstOrNull {
            it.isPromo && it.promoCode.equals(code, ignoreCase = true) && it.isDateWork(Calendar.getInstance())
        }
    }

    /** "true" for each offer that the client may use by the check [Request.arg] names. */
    private fun sendOffersIds(request: Request): BaseResponse<*> {
        val ids = request.body.getAsJsonArray("offers_ids")?.map { it.asString }.orEmpty()
        val owner = owner(request)
        val offers = offers(request)
        return OffersIdsResponse(ids.associateWith { id ->
            val offer = offers.firstOrNull { it.id == id }
            (offer != null && passes(request.arg, offer, owner, request)).toString()
        })
    }

    private fun passes(check: String?, offer: SpecialOffer, owner: String, request: Request): Boolean = when (check) {
        "check_reuse" -> orders.none { it.owner == owner && it.order.status != CANCELLED && offer.id in it.offerIds }
        "check_first_purchase" -> orders.none { it.owner == owner && it.order.status != CANCELLED }
        "check_birthday" -> accountOrNull(request)?.client?.dateOfBirth?.let { isBirthday(it) } ?: false
        else -> throw Failure(null, "Неизвестная проверка $check")
    }

    // Orders

    /**
     * An order in cash. The body: "items" - the cart as the app's CartItem list, "offers" - ids of the applied
     * special offers, "payment_id", "delivery_method" (COURIER or PICKUP), "address" (an Address, for delivery),
     * "bonuses" - the sum paid with bonuses; the branch, district or pickup point come in the headers.
     */
    private fun sendOrder(request: Request): BaseResponse<*> {
        val placed = place(request, web = false)
        return SendOrderResponse(
            placed.order.id, placed.order.sumToPay,
            MessageSettings(
                "Заказ №${placed.order.number} принят",
                "Сумма к оплате ${placed.order.sumToPay.toDecimalString()}. Оператор позвонит вам для подтверждения."
            )
        )
    }

    /** "new": an order paid on the payment page (same body as sendOrder); without an action, "check" of its payment. */
    private fun sendWebOrder(request: Request): BaseResponse<*> {
        if (request.arg == "new") {
            val placed = place(request, web = true)
            return SendWebOrderResponse(placed.order.id, placed.order.sumToPay)
        }
        val placed = placedOrder(request)
        if (placed.order.status == AWAITING_PAYMENT) throw Failure(null, "Заказ №${placed.order.number} не оплачен")
        return SendWebOrderResponse(placed.order.id, placed.order.sumToPay)
    }

    private fun getOrderHistory(request: Request): BaseResponse<*> = OrderHistoryResponse().apply {
        data = if (request.string("order_id") != null) listOf(placedOrder(request).order)
        else page(orders.filter { it.owner == owner(request) }.map { it.order }.reversed(), request) { it.id }
    }

    private fun cancelOrder(request: Request): BaseResponse<*> {
        val placed = placedOrder(request)
        val order = placed.order
        if (order.status == CANCELLED) throw Failure(null, "Заказ №${order.number} уже отменён")
        placed.order = Order(order.id, order.number, CANCELLED, order.date, order.sumToPay, order.cart)
        accountOrNull(request)?.let { account ->
            val reports = account.bonuses.filter { it.id?.startsWith(order.id + ":") == true }
            reports.forEach { account.bonuses.add(bonus(BonusType.ORDER, -it.amount)) }
        }
        return CancelOrderResponse()
    }

    private fun place(request: Request, web: Boolean): Placed {
        val branch = branch(request)
        val owner = owner(request)
        val account = accountOrNull(request)
        val items = try {
            gson.fromJson(request.body.get("items"), Array<CartItem>::class.java)?.toList().orEmpty().onEach { it.parameterId }
        } catch (e: Exception) {
            throw Failure(null, "Неверный состав заказа")
        }
        if (items.isEmpty()) throw Failure(null, "Корзина пуста")
        val payment = branch.regionalSettings?.payments?.firstOrNull { it.id.toLong() == request.long("payment_id") }
            ?: throw Failure(null, "Выберите способ оплаты")
        if ((payment.type != PaymentType.OFFLINE) != web) throw Failure(null, "Способ оплаты «${payment.name}» здесь недоступен")

        val lines = items.map { line(branch, it) }
        val itemsSum = lines.sumOf { it.cost }
        val offers = request.body.getAsJsonArray("offers")?.map { it.asString }.orEmpty().map { id ->
            offers(request).firstOrNull { it.id == id } ?: throw Failure(null, "Акция больше не действует")
        }
        val courier = request.string("delivery_method") != "PICKUP"
        offers.forEach { checkOffer(it, owner, request, items, itemsSum, courier) }
        val discount = min(itemsSum, offers.sumOf { discount(it, lines, itemsSum) })

        var delivery = 0.0
        if (courier) {
            val info = district(request).deliveryInfo
            if (info?.minOrderAmount != null && itemsSum < info.minOrderAmount) {
                throw Failure(null, "Минимальная сумма заказа ${info.minOrderAmount}")
            }
            val free = info?.minSumFreeDelivery?.let { itemsSum - discount >= it } == true ||
                    offers.any { it.type?.name == "FREE_DELIVERY" }
            if (info?.isPaidDeliveryEnabled == true && !free) delivery = info.deliveryCost ?: 0.0
        } else {
            val minimum = pickup(request).settings?.minOrderAmount ?: -1.0
            if (minimum >= 0 && itemsSum < minimum) throw Failure(null, "Минимальная сумма заказа $minimum")
        }

        val bonuses = request.body.get("bonuses")?.asDouble ?: 0.0
        if (bonuses > 0) {
            val percent = branch.regionalSettings?.bonusesSettings?.ruleSettings?.withdraw?.items ?: 0
            if (account == null || bonuses > balance(account) || bonuses > (itemsSum - discount) * percent / 100) {
                throw Failure(null, "Столько бонусов списать нельзя")
            }
        }
        val sumToPay = money(itemsSum - discount + delivery - bonuses)
        val id = newId()
        val number = (orders.size + 1001).toString()
        val order = Order(id, number, if (web) AWAITING_PAYMENT else NEW, Date(), sumToPay, CartOrder(lines.map { it.item }),
            if (web) UrlBack("$PAYMENT_PAGE$id", "$PAYMENT_PAGE$id/done") else null)
        val placed = Placed(owner, order, offers.map { it.id })
        orders.add(placed)
        orderBodies.add(request.body)

        if (account != null && !web) {
            if (bonuses > 0) account.bonuses.add(bonus(BonusType.ORDER, -bonuses, "$id:withdraw"))
            val accrual = branch.regionalSettings?.bonusesSettings?.ruleSettings?.accrual
            val base = itemsSum - discount - if (accrual?.decrease == true) bonuses else 0.0
            val amount = money(base * (accrual?.itemsPercent ?: 0.0) / 100)
            if (branch.regionalSettings?.bonusesSettings?.enable == true && amount > 0) {
                account.bonuses.add(bonus(BonusType.ORDER, amount, "$id:accrual"))
            }
            if (courier) request.body.getAsJsonObject("address")?.let { saveAddress(account, it) }
        }
        return placed
    }

    private class Line(val item: CartOrderItem, val food: Food, val parameter: FoodParameter, val count: Int, val cost: Double)

    /** A cart line priced by the menu: the parameter and its chosen modifiers; a gift costs nothing. */
    private fun line(branch: BranchDataResponse, cartItem: CartItem): Line {
        val parameterId = cartItem.parameterId
        val food = branch.data?.items.orEmpty().firstOrNull { food -> food.parameters.orEmpty().any { it.parameterId == parameterId } }
            ?: throw Failure(null, "Блюда «${cartItem.name}» больше нет в меню")
        val parameter = food.parameters.orEmpty().first { it.parameterId == parameterId }
        val chosen = cartItem.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }
        val modifiers = chosen.map { selected ->
            val modifier = branch.modifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.firstOrNull { it.id == selected.id }
                ?: throw Failure(null, "Добавки «${selected.name}» больше нет")
            modifier to selected.count
        }
        val unit = parameter.cost + modifiers.sumOf { (modifier, count) -> modifier.cost * count }
        val cost = if (cartItem.isFreeItem) 0.0 else unit * cartItem.count
        val item = CartOrderItem(
            id = parameterId,
            vendorCode = parameter.vendorCode,
            count = cartItem.count,
            name = food.name,
            description = parameter.fullDescription,
            imageUrl = food.image?.url,
            cost = if (cartItem.isFreeItem) 0.0 else unit,
            modifiers = modifiers.map { (modifier, count) -> OrderModifier(modifier.id, modifier.vendorCode, count, modifier.name) }
        )
        return Line(item, food, parameter, cartItem.count, cost)
    }

    /** The offer's own rules: date, day and time, delivery method, sums, conditions and the client's checks. */
    private fun checkOffer(
        offer: SpecialOffer, owner: String, request: Request, items: List<CartItem>, itemsSum: Double, courier: Boolean
    ) {
        val now = Calendar.getInstance()
        val method = offer.deliveryMethod?.name
        val ok = offer.isDateWork(now) && offer.isDayWork(now) && offer.isTimeWork(now) &&
                (method == null || (method == "COURIER") == courier) &&
                (offer.fromSum == null || itemsSum >= offer.fromSum) && (offer.toSum == null || itemsSum <= offer.toSum) &&
                (!offer.authorizedUsersEnabled || accountOrNull(request) != null) &&
                (offer.reuse || passes("check_reuse", offer, owner, request)) &&
                (!offer.firstPurchaseEnabled || passes("check_first_purchase", offer, owner, request)) &&
                (!offer.useOnlyBirthday || passes("check_birthday", offer, owner, request)) &&
                (!offer.isFreeItemType || conditionCount(offer, items) >= offer.countItemsForCondition)
        if (!ok) throw Failure(null, "Акция «${offer.name}» к этому заказу не применяется")
    }

    private fun conditionCount(offer: SpecialOffer, items: List<CartItem>): Int {
        val condition = offer.ids?.condition ?: return Int.MAX_VALUE
        if (condition.items == null && condition.categories == null) return Int.MAX_VALUE
        return items.filter { !it.isFreeItem && (it.parameterId in condition.items.orEmpty() || it.categoryId in condition.categories.orEmpty()) }
            .sumOf { it.count }
    }

    /** The discount of a percent or fixed offer, on the whole order or on its items and categories. */
    private fun discount(offer: SpecialOffer, lines: List<Line>, itemsSum: Double): Double {
        val amount = offer.discount ?: return 0.0
        val type = offer.type?.name.orEmpty()
        if (!offer.isDiscount) return 0.0
        if (type.endsWith("_ON_ALL_ORDER")) return if (offer.isPercentDiscountType) itemsSum * amount / 100 else amount
        val action = offer.ids?.action
        return lines.filter { it.cost > 0 && (it.parameter.parameterId in action?.items.orEmpty() || it.food.categoryId in action?.categories.orEmpty()) }
            .sumOf { if (offer.isPercentDiscountType) it.cost * amount / 100 else min(it.cost, amount * it.count) }
    }

    private fun saveAddress(account: Account, json: JsonObject) {
        val address = gson.fromJson(json, Address::class.java)
        if (address.id != null || !address.isComplete()) return
        if (account.addresses.any { it.addressString == address.addressString }) return
        account.addresses.add(Address(
            id = account.addresses.maxOfOrNull { it.id ?: 0 }?.plus(1) ?: 1,
            name = address.name ?: address.addressString,
            street = address.street, house = address.house, apartment = address.apartment,
            entrance = address.entrance, floor = address.floor, latitude = address.latitude, longitude = address.longitude
        ))
    }

    private fun placedOrder(request: Request): Placed {
        val id = request.string("order_id")
        return orders.firstOrNull { it.order.id == id && it.owner == owner(request) } ?: throw Failure(null, "Заказ не найден")
    }

    // Feedback

    private fun getFeedBacks(request: Request): BaseResponse<*> {
        val owner = owner(request)
        val list = feedbacks.filter { request.string("type") != "client" || it.first == owner }.map { it.second }.reversed()
        return FeedBackResponse(page(list, request) { it.id }.toMutableList()).apply { timestamp = now() }
    }

    /** A review or complaint: "feedback_id" is the id of one of the order feedback types. */
    private fun sendFeedback(request: Request): BaseResponse<*> {
        val typeId = request.long("feedback_id")
        val type = data.orderFeedbacks?.firstOrNull { it.id.toLong() == typeId }
            ?: throw Failure(null, "Неизвестный вид отзыва")
        val message = request.string("message")
        if (message.isNullOrBlank()) throw fieldError("message", "Напишите отзыв")
        val name = accountOrNull(request)?.client?.name ?: "Гость"
        feedbacks.add(owner(request) to FeedBack(newId(), name, message, type.type, Date()))
        return SuccessResponse()
    }

    // Vacancies

    /** The candidate's form ("candidate" part) and photo ("avatar" part). */
    private fun sendCandidate(request: Request): BaseResponse<*> {
        val body = request.body
        val vacancyId = request.string("vacancy_id")
        if (data.vacancies.orEmpty().none { it.id == vacancyId } || vacancyId in closedVacancies) throw Failure(null, "Вакансия закрыта")
        val missing = listOf("name", "date_of_birth", "gender", "education").filter { request.string(it).isNullOrBlank() }.toMutableList()
        if (body.get("phone")?.let { gson.fromJson(it, PhoneInfo::class.java) }?.number.isNullOrBlank()) missing.add("phone")
        if (missing.isNotEmpty()) throw Failure(ErrorType.CLIENT_FIELDS, "Заполните анкету", FieldError(missing.associateWith { "Обязательное поле" }))
        val photo = request.parts["avatar"] ?: throw fieldError("avatar", "Добавьте фотографию")
        val id = newId()
        images[id] = photo
        candidates.add(body.deepCopy().apply { addProperty("avatar", id) })
        return NewCandidateResponse()
    }

    // Chat

    private fun chat(request: Request): ArrayList<Message> = chats.getOrPut(owner(request)) {
        arrayListOf(Message(newId(), ChatUser.MANAGER, MessageStatus.READED, data.chatGreeting, null, Date()))
    }

    private fun getChat(request: Request): BaseResponse<*> = GetChatResponse().apply {
        data = page(chat(request).reversed(), request) { it.id }
    }

    /** A text message of the client: {"text": "..."}. */
    private fun sendJson(request: Request): BaseResponse<*> {
        val text = request.string("text")
        if (text.isNullOrBlank()) throw Failure(null, "Пустое сообщение")
        chat(request).add(Message(newId(), ChatUser.CLIENT, MessageStatus.DELIVERED, text, null, Date()))
        return SuccessResponse()
    }

    private fun uploadImage(request: Request): BaseResponse<*> {
        val bytes = request.parts["image"] ?: throw Failure(null, "Нет изображения")
        val id = newId()
        images[id] = bytes
        val url = "http://${request.header("Host")}/images/$id"
        chat(request).add(Message(newId(), ChatUser.CLIENT, MessageStatus.DELIVERED, null, url, Date()))
        return SuccessResponse()
    }

    private fun getMessageStatuses(request: Request): BaseResponse<*> = MessageStatusesResponse().apply {
        statusRequests++
        val ids = gson.fromJson(request.body, MessageStatusBody::class.java).ids
        data = chat(request).filter { it.id in ids }
    }

    // Helpers

    /** Who the call is from: the signed-in client, else the device. */
    private fun owner(request: Request): String {
        val sessionId = request.header("Session")
        val session = sessionId?.let { sessions[it] ?: throw Failure(ErrorType.SESSION_NOT_FOUND, "Сессия не найдена") }
        return if (session?.authorized == true) "client:${session.phone}" else "device:${request.header("UUID")}"
    }

    private fun accountOrNull(request: Request): Account? =
        request.header("Session")?.let { sessions[it] }?.takeIf { it.authorized }?.let { accounts[it.phone] }

    private fun account(request: Request): Account {
        owner(request)
        return accountOrNull(request) ?: throw Failure(ErrorType.SESSION_NOT_FOUND, "Войдите в приложение")
    }

    private fun clientOf(account: Account): Client = account.client.let {
        Client(it.name, it.phone, it.dateOfBirth, it.gender, balance(account))
    }

    private fun balance(account: Account): Double = money(account.bonuses.sumOf { it.amount })

    private fun bonus(type: BonusType, amount: Double, id: String = newId()) = BonusReport(id, type, amount, Date())

    private fun allCities() = data.locations?.countries.orEmpty().flatMap { it.cityList.orEmpty() }

    private fun district(request: Request): District {
        val id = request.header("District")?.toIntOrNull()
        return allCities().flatMap { it.districts.orEmpty() }.firstOrNull { it.id == id }
            ?: throw Failure(null, "Выберите район доставки")
    }

    private fun pickup(request: Request): PickupAddress {
        val id = request.header("Pickup")?.toIntOrNull()
        return allCities().flatMap { it.pickupAddresses.orEmpty() }.firstOrNull { it.id == id }
            ?: throw Failure(null, "Выберите пункт самовывоза")
    }

    /** The branch whose menu the call is about: the Branch header, else that of its district or pickup point. */
    private fun branch(request: Request): BranchDataResponse {
        val id = request.header("Branch")?.takeIf { it != "0" }
            ?: request.header("District")?.let { district(request).getBranchId().toString() }
            ?: request.header("Pickup")?.let { pickup(request).getBranchId().toString() }
        return data.branches?.get(id) ?: throw Failure(null, "Филиал не найден")
    }

    private fun offers(request: Request): List<SpecialOffer> = branch(request).specialOffers.orEmpty()

    /** Data that changes only with the data file: "use your cache" when the app's copy is as new. */
    private fun <T : BaseResponse<*>> versioned(request: Request, response: T): T {
        if ((request.long("timestamp") ?: 0) >= version) {
            return (response.javaClass.getDeclaredConstructor().newInstance()).apply { isCache = true; timestamp = version }
        }
        return response.apply { timestamp = version }
    }

    /** The items after the one with "last_receive_id", at most "limit" of them. */
    private fun <T> page(list: List<T>, request: Request, defaultLimit: Int = 0, id: (T) -> String?): List<T> {
        val lastId = request.string("last_receive_id")
        val limit = request.long("limit")?.toInt()?.takeIf { it > 0 } ?: defaultLimit
        val start = if (lastId == null) 0 else list.indexOfFirst { id(it) == lastId } + 1
        val rest = list.drop(start)
        return if (limit > 0) rest.take(limit) else rest
    }

    private fun isBirthday(date: String): Boolean {
        val parts = date.split("-", ".").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return false
        val (month, day) = if (parts[0] > 31) parts[1] to parts[2] else parts[1] to parts[0]
        val today = Calendar.getInstance()
        val birthday = (today.clone() as Calendar).apply { set(Calendar.MONTH, month - 1); set(Calendar.DAY_OF_MONTH, day) }
        val days = abs(today.get(Calendar.DAY_OF_YEAR) - birthday.get(Calendar.DAY_OF_YEAR))
        return min(days, today.getActualMaximum(Calendar.DAY_OF_YEAR) - days) <= BIRTHDAY_DAYS
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    private fun fieldError(field: String, message: String) =
        Failure(ErrorType.CLIENT_FIELDS, message, FieldError(mapOf(field to message)))

    private fun money(sum: Double) = Math.round(sum * 100) / 100.0

    private fun digits(count: Int) = (1..count).map { random.nextInt(10) }.joinToString("")

    private fun newId() = (++lastId).toString()

    private fun now() = System.currentTimeMillis()

    companion object {
        private const val DEFAULT_LANGUAGE = "ru"
        private const val CODE_INTERVAL = 30_000L
        private const val BIRTHDAY_DAYS = 3
        private const val NOTIFICATIONS_PAGE = 10
        private const val NEW = "Новый"
        private const val AWAITING_PAYMENT = "Ожидает оплаты"
        /** The payment page of a web order (an outside service the app opens; it returns to the page's "/done") */
        private const val PAYMENT_PAGE = "https://pay.shopcloud.example/order/"
        private const val CANCELLED = "Отменён"
    }
}
