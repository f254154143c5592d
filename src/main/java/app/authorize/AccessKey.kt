package app.authorize

/**
 * Ключ доступа к API (заголовок Token-Access) и счет, к которому он выдан (заголовок Account).
 */
class AccessKey(
    val accessToken: String? = null,
    val accountId: Int? = null,
)
