/*
 * Offers a static initializer hook that accepts a context and React instance manager but performs
 * no action.
 */
package com.cynorix;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
