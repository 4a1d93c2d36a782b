// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.repository;

/**
 * Stand-in: a Kettle repository; OWL reads job files and always passes null.
 */
public interface Repository {
}
