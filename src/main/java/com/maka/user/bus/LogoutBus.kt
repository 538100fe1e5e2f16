/*
 * Event posted on the bus to ask for a logout. @JvmOverloads gives Java callers a constructor that
 * takes only the delay.
 */
package com.maka.user.bus

/**
 * Asks the app to log out: with no delay it opens the login page, otherwise SplashActivity waits
 * [delay] ms first. [TYPE.RESTART] ends the process afterwards.
 */
class LogoutBus @JvmOverloads constructor(val delay: Long, val type: TYPE = TYPE.NORMAL) {

    enum class TYPE { NORMAL, RESTART }
}
