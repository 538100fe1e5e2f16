/*
 * Dagger module that creates one HttpClient per component, since the binding is singleton-scoped.
 */
package im.maka.wenzy.base.dagger.module;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import im.maka.wenzy.base.utils.http.HttpClient;

@Module
public class HttpModule {

    @Provides
    @Singleton
    HttpClient provideHttpClient() {
        return new HttpClient();
    }
}
