/*
 * Captures the generic type so Gson can deserialize SelectedPhotoBean payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

import im.maka.wenzy.bean.model.SelectedPhotoBean

class SelectedPhotoBeanTypeToken : TypeToken<SelectedPhotoBean>()
