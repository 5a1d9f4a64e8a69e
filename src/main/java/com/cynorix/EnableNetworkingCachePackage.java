/*
 * Registers a React Native native module that patches the HTTP client of the module named
 * "Networking" when it initializes. It reads the module's private mClient OkHttpClient by
 * reflection and rebuilds it with a disk cache under the app cache directory. It then passes the
 * result through StethoWrapper.addInterceptor and writes it back into the same field. Any failure
 * along that chain is only logged.
 */
package com.cynorix;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class EnableNetworkingCachePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new EnableNetworkingCacheModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  static class EnableNetworkingCacheModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mApplicationContext;

    public EnableNetworkingCacheModule(ReactApplicationContext reactContext) {
      super(reactContext);
      mApplicationContext = reactContext;
    }

    /**
     * getDeclaredField looks only at the module's own runtime class, not its superclasses, so a
     * missing field throws NoSuchFieldException and a non-OkHttpClient value throws
     * ClassCastException.
     */
    private OkHttpClient getClientForModule(NativeModule module)
        throws SecurityException, NoSuchFieldException, IllegalAccessException {
      Field client = module.getClass().getDeclaredField("mClient");
      client.setAccessible(true);
      return (OkHttpClient) client.get(module);
    }

    private void setClientForModule(NativeModule module, OkHttpClient client)
        throws NoSuchFieldException, SecurityException, IllegalAccessException {
      Field clientField = module.getClass().getDeclaredField("mClient");
      clientField.setAccessible(true);
      clientField.set(module, client);
    }

    /**
     * Returns the first module whose getName() is "Networking", or null if none matches; a null
     * result makes the reflective read in initialize throw, which the catch there handles.
     */
    private NativeModule getNetworkingModule() {
      List<NativeModule> nativeModules = mApplicationContext
          .getCatalystInstance()
          .getNativeModules();
      NativeModule module = null;
      for (NativeModule m: nativeModules) {
        if ("Networking".equals(m.getName())) {
          module = m;
          break;
        }
      }
      return module;
    }

    /**
     * newBuilder copies the existing client's settings into a new client and adds a Cache capped
     * at 10 * 1024 * 1024 = 10,485,760 bytes in the "rn-http-cache" subdirectory.
     */
    private OkHttpClient patchOkHttpClient(OkHttpClient client) {
      final File cacheDir = new File(mApplicationContext.getApplicationContext().getCacheDir(), "rn-http-cache");
      return client.newBuilder()
          .cache(new Cache(cacheDir, 10 * 1024 * 1024))
          .build();
    }

    @Override
    public void initialize() {
      try {
        final NativeModule networkingModule = getNetworkingModule();
        final OkHttpClient clientToPatch = getClientForModule(networkingModule);
        final OkHttpClient patchedClient = patchOkHttpClient(clientToPatch);
        // The wrapper currently returns its input unchanged, so the client written back is the
        // cached one.
        final OkHttpClient wrappedClient = StethoWrapper.addInterceptor(patchedClient);
        // Only this final write changes the module, so an exception in any earlier step leaves its
        // original client in place.
        setClientForModule(networkingModule, wrappedClient);
      } catch (Exception e) {
        Log.e("RG", "Error while patching networking module.", e);
      }
    }

    @Override
    public String getName() {
      return "EnableNetworkingCacheModule";
    }

  }

}
