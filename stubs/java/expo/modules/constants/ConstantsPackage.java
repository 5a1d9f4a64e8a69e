// Stand-in for the unimodules (expo) runtime, served only as sources for a Gradle build: only what this app calls.
package expo.modules.constants;

public class ConstantsPackage implements org.unimodules.core.interfaces.Package {
}
