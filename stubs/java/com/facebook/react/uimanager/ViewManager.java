// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react.uimanager;

/** A native view type exposed to JavaScript; this app registers none. */
public abstract class ViewManager {
}
