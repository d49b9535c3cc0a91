package ui.adapter;

/**
 * Holds an image path, a time string and an app name, all shown as given.
 */
public class IntruderInfo {

	String path;
	String time;
	String appName;

	public IntruderInfo(String p, String t, String a) {
		this.path = p;
		this.appName = a;
		this.time = t;
	}
}
