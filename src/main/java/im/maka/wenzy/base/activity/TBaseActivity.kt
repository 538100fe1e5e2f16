/*
 * Inflates the layout itself, then finds the binding class by reflection from its own generic
 * superclass. It calls that class's static bind on the root view before the init hooks run.
 */
package im.maka.wenzy.base.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.lang.reflect.ParameterizedType

/**
 * A page whose layout is bound to B, a binding class of im.maka.wenzy.databinding with a static
 * bind(View). The binding exists once super.onCreate has returned; initViews, initData and
 * initListeners run inside it, in that order.
 */
abstract class TBaseActivity<B> : AppCompatActivity() {

    /**
     * Null until onCreate binds it; getBinding throws before then.
     */
    private var binding: B? = null

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    abstract fun initListeners()

    abstract fun getPageTitle(): String?

    abstract fun getRequestParams(): HashMap<String, String>?

    fun getBinding(): B = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(getLayoutId(), null)
        setContentView(root)
        // Works only when the concrete page extends TBaseActivity<SomeBinding> directly, since the
        // first type argument is taken as the binding class.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = type.getMethod("bind", View::class.java).invoke(null, root) as B
        initViews()
        initData()
        initListeners()
    }
}
