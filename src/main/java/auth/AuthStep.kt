/*
 * Lists the stages an authentication screen can be switched between.
 */
package auth

enum class AuthStep { SIGN_UP, PIN, TELEGRAM, SUCCESS, PHONE_CALL }
