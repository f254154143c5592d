package com.foodsoul.data.dto.leftmenu

/**
 * Пункты бокового меню (и разделы, в которые ведут пуши)
 */
enum class MenuTypeItem {
    HEADER,
    MENU,
    /**
     * Built as a LeftMenuBasketItem, which adds the cart cost to the item.
     */
    BASKET,
    ORDER_HISTORY,
    PROFILE,
    BONUSES,
    ADDRESSES,
    SALES,
    NOTIFICATIONS,
    REVIEWS,
    CHAT,
    VACANCIES,
    ABOUT,
    SOCIALS
}
