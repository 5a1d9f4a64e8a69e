// Stand-in for the unimodules (expo) runtime, served only as sources for a Gradle build: only what this app calls.
package expo.modules.permissions;

public class PermissionsPackage implements org.unimodules.core.interfaces.Package {
}
