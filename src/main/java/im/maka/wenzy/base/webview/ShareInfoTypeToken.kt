/*
 * Captures the generic type so Gson can deserialize ShareInfo payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

import im.maka.wenzy.bean.model.ShareInfo

class ShareInfoTypeToken : TypeToken<ShareInfo>()
