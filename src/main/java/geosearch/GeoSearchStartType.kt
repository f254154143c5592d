package geosearch

/**
 * Зачем открыт выбор точки на карте
 */
enum class GeoSearchStartType {
    /** У сохранённого адреса нет координат: точку надо поставить на карте */
    UPDATE_ADDRESS
}
