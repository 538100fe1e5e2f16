/*
 * Each module's spec methods are run in name order with made-up arguments: a Promise that prints
 * what it settles, false for boolean and "{}" for any other parameter. A parameter of another type
 * makes invoke throw and stops the run. The main looper is idled after each call and after
 * invalidate, so posted work and its settling print before the next call.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorronex.DorronexPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * React Native's host part: a context, the package's modules, each @ReactMethod of their specs
 * called with a Promise, and what each settles, printed. Run: mvn -q test -Dtest=ReactExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactExample {

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new DorronexPackage().createNativeModules(context);
        for (NativeModule module : modules) {
            // Only the direct superclass's declared methods are scanned, since that is where the
            // @ReactMethod annotations are read; methods the module declares only on itself are
            // not called.
            Method[] methods = module.getClass().getSuperclass().getDeclaredMethods();
            // getDeclaredMethods has no set order, so sorting by name keeps the output stable
            // between runs.
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (method.isAnnotationPresent(ReactMethod.class)) {
                    String call = module.getName() + "." + method.getName();
                    Class<?>[] types = method.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < args.length; i++) {
                        // Example: a method taking (String, Promise) receives "{}" and a proxy
                        // that prints under the name "module.method".
                        args[i] = types[i] == Promise.class ? promise(call) : types[i] == boolean.class ? Boolean.FALSE : "{}";
                    }
                    System.out.println(call + " called");
                    method.invoke(module, args);
                    // Module calls run on the main looper, as the bridge's calls do.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            System.out.println(module.getName() + ".invalidate called");
            // invalidate runs after all of the module's methods, so its teardown is also seen on
            // the looper.
            module.invalidate();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Promise promise(String call) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class}, (proxy, method, args) -> {
            // Calls to methods that Object declares are not printed; only resolve and reject, with
            // their arguments, appear.
            if (method.getDeclaringClass() == Promise.class) {
                System.out.println("  " + call + " settles: " + method.getName() + " " + Arrays.toString(args));
            }
            return null;
        });
    }
}
