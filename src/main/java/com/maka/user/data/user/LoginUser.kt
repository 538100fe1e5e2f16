/*
 * Gson data classes for the stored user. Every field is nullable, so a missing JSON key reads as
 * null.
 */
package com.maka.user.data.user

/**
 * The logged-in user as the login page stores it (JSON in the app's preferences).
 */
data class LoginUser(
    val uid: String? = null,
    val token: String? = null,
    val auths: Auths? = null
)

data class Auths(val phone: PhoneAuth? = null)

/**
 * [loginid] is the bound phone number.
 */
data class PhoneAuth(val loginid: String? = null)
