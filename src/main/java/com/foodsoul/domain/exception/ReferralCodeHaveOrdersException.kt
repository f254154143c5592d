/*
 * Exception with no message or fields; callers tell it apart only by type.
 */
package com.foodsoul.domain.exception

class ReferralCodeHaveOrdersException : Exception()
