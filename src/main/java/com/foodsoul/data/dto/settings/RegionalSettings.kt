/*
 * Regional branch settings, nested as settings, info, options and special-offer options. Every
 * field is nullable, so readers must handle a missing value at each level. payments is the only
 * mutable field and can be replaced after parsing.
 */
package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.about.SocialNetwork
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.payment.Payment

/**
 * Региональные настройки филиала
 */
class RegionalSettings(
    var payments: List<Payment>? = null,
    val fields: List<TextData>? = null,
    val info: RegionalInfo? = null,
    val bonusesSettings: BonusesSettings? = null,
    val preOrderSettings: PreOrderSettings? = null
)

/**
 * Informational block with the options, a notice text and the social networks.
 */
class RegionalInfo(
    val options: RegionalOptions? = null,
    val notice: String? = null,
    val socialNetwork: SocialNetwork? = null
)

class RegionalOptions(
    val specialOfferOptions: SpecialOfferOptions? = null,
    val orderCountdown: Boolean? = null,
    val phoneMask: Boolean? = null,
    val isBlockApp: Boolean? = null
)

/**
 * Switches for how special offers appear in the menu; null means not set.
 */
class SpecialOfferOptions(
    val showTitleMenu: Boolean? = null,
    val offersAsSeparateSection: Boolean? = null
)
