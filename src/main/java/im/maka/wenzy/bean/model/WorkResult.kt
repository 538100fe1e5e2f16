package im.maka.wenzy.bean.model

/**
 * A work's detail, as the host hands it to the bridge.
 */
class WorkResult
