/*
 * Captures the generic type so Gson can deserialize OpenNotiPermissionBean payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

import im.maka.wenzy.bean.model.OpenNotiPermissionBean

class OpenNotiPermissionBeanTypeToken : TypeToken<OpenNotiPermissionBean>()
