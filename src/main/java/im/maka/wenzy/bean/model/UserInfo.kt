package im.maka.wenzy.bean.model

/**
 * The logged-in user as the web page gets it (MKUserInfo).
 */
data class UserInfo(val uid: String, val token: String)
