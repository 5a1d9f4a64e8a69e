/*
 * Android Application that holds one React Native host and returns it from getReactNativeHost. The
 * host's package list is DeltaPackage, EnableNetworkingCachePackage and a ModuleRegistryAdapter
 * over the generated BasePackageList. onCreate runs three start-up initializers in a fixed order
 * after super.onCreate, and the last one gets the host's instance manager.
 */
package com.cynorix;

import android.app.Application;

import com.cynorix.generated.BasePackageList;
import com.cynorix.rn_integration.DeltaPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;

/**
 * The app's start: hands the React Native host the app's packages and runs the start-up hooks.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new DeltaPackage(),
          new EnableNetworkingCachePackage(),
          new ModuleRegistryAdapter(new BasePackageList().getPackageList())
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    StethoWrapper.initialize(this);
    OneskyWrapper.initialize(this);
    // ReactNativeHost creates its instance manager on first request, so this call builds it during
    // start-up.
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
