/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package renlevio.custom.progressbar;

public interface ProgressBarMarker {
}
