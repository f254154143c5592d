/*
 * Optional branch feature flags; null means the flag is not set.
 */
package com.foodsoul.data.dto.settings

class OptionsSettings(
    val clientAuthorizationRequired: Boolean? = null,
    val captchaEnabled: Boolean? = null,
    val geolocationMode: Boolean? = null,
    val dialogDeliveryMethod: Boolean? = null
)
