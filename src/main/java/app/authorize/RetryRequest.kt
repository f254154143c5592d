package app.authorize

/**
 * Запрос, ждущий новый ключ доступа: когда ключ получен, вызывается [accessTokenSuccess],
 * когда получить не удалось - [accessTokenFailure].
 */
class RetryRequest(
    val requestId: Int,
    val accessTokenSuccess: (AccessKey) -> Unit,
    val accessTokenFailure: (Throwable) -> Unit,
)
