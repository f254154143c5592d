package com.foodsoul.data.dto.vacancies

/**
 * Вид карты клиента
 */
enum class ClientCardType {
    QR_CODE,
    BARCODE
}
