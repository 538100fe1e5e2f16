/*
 * Captures the generic type so Gson can deserialize JsInterface.MKFileDownload payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

class MKFileDownloadTypeToken : TypeToken<JsInterface.MKFileDownload>() {
}
