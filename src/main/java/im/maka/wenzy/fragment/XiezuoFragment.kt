/*
 * Uses a bare FrameLayout built on the inflater's context as its view, inflating no layout and
 * ignoring container and saved state.
 */
package im.maka.wenzy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The writing page of the main screen; its arguments carry "isReg" (the user has just registered).
 */
class XiezuoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}
