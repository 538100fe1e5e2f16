package im.maka.wenzy.base.webview

/**
 * The bridge layer between the base commands and the app's own ones.
 */
abstract class PayJsInterface : BaseJsInterface()
