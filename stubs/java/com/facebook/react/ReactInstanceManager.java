// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react;

import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkingModule;
import java.util.List;

/**
 * Creates the running instance: the host's own Networking module and every package's native
 * modules in one ReactApplicationContext, then initializes them; destroy() invalidates them.
 */
public class ReactInstanceManager {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public synchronized ReactApplicationContext createReactContextInBackground() {
    if (currentReactContext == null) {
      ReactApplicationContext reactContext = new ReactApplicationContext(context);
      List<NativeModule> modules = reactContext.getCatalystInstance().getNativeModules();
      modules.add(new NetworkingModule(reactContext));
      for (ReactPackage reactPackage : packages) {
        modules.addAll(reactPackage.createNativeModules(reactContext));
      }
      currentReactContext = reactContext;
      for (NativeModule module : modules) {
        module.initialize();
      }
    }
    return currentReactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  public synchronized void destroy() {
    if (currentReactContext != null) {
      for (NativeModule module : currentReactContext.getCatalystInstance().getNativeModules()) {
        module.invalidate();
      }
      currentReactContext = null;
    }
  }
}
