// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

/** The JavaScript promise a native method settles. */
public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
