// Stand-in for the unimodules (expo) runtime, served only as sources for a Gradle build: only what this app calls.
package org.unimodules.core.interfaces;

/** A unimodule package; the app only builds the list of them and hands it to the host. */
public interface Package {
}
