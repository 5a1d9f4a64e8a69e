// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react;

/** Implemented by the app's Application class, which hands the host its packages. */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
