// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  @Override
  public void initialize() {
  }

  @Override
  public void invalidate() {
  }
}
