/*
 * Declares an empty interface with no members, so implementing it adds a type but no methods.
 */
package renlevio.photoview;

public interface Marker {
}
