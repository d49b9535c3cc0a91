/*
 * Holds one intruder record: image path, time text and app name, read by IntruderAdapter.
 */
package ui.adapter;

public class IntruderInfo {

	String path;
	String time;
	String appName;

	public IntruderInfo(String path, String time, String appName) {
		this.path = path;
		this.appName = appName;
		this.time = time;
	}
}
