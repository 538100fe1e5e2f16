/*
 * An ARouter service interface, so callers obtain an implementation through ARouter. jump needs
 * the current FragmentActivity and a bundle.
 */
package com.common.base.router.services.webview

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Brings the main screen forward from a web page; the bundle carries "tabPosition".
 */
interface JumpProvider : IProvider {
    fun jump(activity: FragmentActivity, bundle: Bundle)
}
