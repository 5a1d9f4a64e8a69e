// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

/** A native module the host exposes to JavaScript under getName(). */
public interface NativeModule {
  String getName();

  /** Called by the host once every module of the instance exists. */
  void initialize();

  /** Called by the host when the instance is torn down. */
  void invalidate();
}
