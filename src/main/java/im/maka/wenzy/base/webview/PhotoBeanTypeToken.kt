/*
 * Captures the generic type so Gson can deserialize PhotoBean payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

import im.maka.wenzy.bean.model.PhotoBean

class PhotoBeanTypeToken : TypeToken<PhotoBean>()
