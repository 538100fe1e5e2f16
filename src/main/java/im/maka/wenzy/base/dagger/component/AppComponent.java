/*
 * Dagger component over AppModule and HttpModule that exposes the single HttpClient and the
 * application Context.
 */
package im.maka.wenzy.base.dagger.component;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Component;
import im.maka.wenzy.base.dagger.module.AppModule;
import im.maka.wenzy.base.dagger.module.HttpModule;
import im.maka.wenzy.base.utils.http.HttpClient;

@Singleton
@Component(modules = {AppModule.class, HttpModule.class})
public interface AppComponent {

    HttpClient httpClient();

    Context getContext();
}
