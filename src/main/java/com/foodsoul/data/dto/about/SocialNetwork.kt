package com.foodsoul.data.dto.about

/**
 * Ссылки на соцсети: название сети - ссылка
 */
class SocialNetwork(val socialNetworks: Map<String, String?>? = null)
