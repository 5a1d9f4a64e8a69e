// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/** The application context handed to every native module of one running instance. */
public class ReactApplicationContext extends ContextWrapper {
  private final CatalystInstance catalystInstance = new CatalystInstance();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public CatalystInstance getCatalystInstance() {
    return catalystInstance;
  }
}
