/*
 * Builds the fixed set of unimodule packages for the app: constants, file system, image loader,
 * local authentication and permissions.
 */
package com.cynorix.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.localauthentication.LocalAuthenticationPackage;
import expo.modules.permissions.PermissionsPackage;

import java.util.Arrays;
import java.util.List;

/**
 * List of unimodule packages registered with the app.
 */
public class BasePackageList {
  /**
   * Each call creates new package instances, so calls never share them.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // Arrays.asList returns a fixed-size list, so add or remove throws
    // UnsupportedOperationException.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new ImageLoaderPackage(),
        new LocalAuthenticationPackage(),
        new PermissionsPackage()
    );
  }
}
