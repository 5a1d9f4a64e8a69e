// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Holds the native modules of one running instance. */
public class CatalystInstance {
  private final List<NativeModule> nativeModules = new ArrayList<>();

  public List<NativeModule> getNativeModules() {
    return nativeModules;
  }

  /** The module registered under the name, as JavaScript's NativeModules[name]; null if none. */
  public NativeModule getNativeModule(String name) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    return null;
  }
}
