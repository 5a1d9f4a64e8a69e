// Stand-in for the unimodules (expo) runtime, served only as sources for a Gradle build: only what this app calls.
package expo.modules.filesystem;

public class FileSystemPackage implements org.unimodules.core.interfaces.Package {
}
