/*
 * Exception with no message or cause; its class alone carries the meaning.
 */
package com.foodsoul.domain.exception

class SessionNotFountException : Exception()
