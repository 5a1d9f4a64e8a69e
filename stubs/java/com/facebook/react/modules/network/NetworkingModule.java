// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import okhttp3.OkHttpClient;

/** The host's "Networking" module: JavaScript's fetch goes through its OkHttpClient. */
public final class NetworkingModule extends ReactContextBaseJavaModule {
  private OkHttpClient mClient = new OkHttpClient();

  public NetworkingModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Networking";
  }
}
