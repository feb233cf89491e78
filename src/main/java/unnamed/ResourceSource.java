/*
 * Supplies a resource's raw bytes, looked up by an int index.
 */
package unnamed;

public interface ResourceSource {
    byte[] readResource(int index);
}
