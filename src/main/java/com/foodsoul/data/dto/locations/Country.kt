package com.foodsoul.data.dto.locations

import java.io.Serializable

/**
 * Страна: зона сервера, города, формат цен и дат, валюта
 */
class Country(
    val id: Int = 0,
    val name: String? = null,
    val zone: String? = null,
    val phoneFormatId: String? = null,
    val cityList: List<City>? = null,
    val format: CountryFormat? = null,
    val currency: Currency? = null,
    val bonusCurrency: CurrencyText? = null
) : Serializable {

    /**
     * Returns name unchanged. It may be null, and PhoneFormat.toString then leaves it out.
     */
    fun countryTransName(): String? = name
}

/**
 * Формат цены ("p c": p - сумма, c - символ валюты) и даты
 */
class CountryFormat(
    val cost: String = "p c",
    val date: String = "HH:mm dd/MM/yyyy"
) : Serializable

class Currency(
    val code: String = "",
    val currencyText: CurrencyText? = null
) : Serializable

class CurrencyText(val symbol: String = "") : Serializable
