/*
 * Captures the generic type so Gson can deserialize RoutePara payloads.
 */
package im.maka.wenzy.base.webview

import com.google.gson.reflect.TypeToken

import im.maka.wenzy.bean.model.RoutePara

class RouteParaTypeToken : TypeToken<RoutePara>()
