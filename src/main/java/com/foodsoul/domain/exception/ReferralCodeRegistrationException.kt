/*
 * Exception with no message or fields; its type alone identifies the case.
 */
package com.foodsoul.domain.exception

class ReferralCodeRegistrationException : Exception()
