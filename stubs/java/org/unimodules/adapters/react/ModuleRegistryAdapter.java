// Stand-in for the unimodules (expo) runtime, served only as sources for a Gradle build: only what this app calls.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;
import org.unimodules.core.interfaces.Package;

/** Hands the unimodule packages to the React Native host; they have no JVM modules here. */
public class ModuleRegistryAdapter implements ReactPackage {
  private final List<Package> packages;

  public ModuleRegistryAdapter(List<Package> packages) {
    this.packages = packages;
  }

  public List<Package> getPackages() {
    return packages;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
