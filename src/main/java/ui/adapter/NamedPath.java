/*
 * Pairs a display name with a path and a selected flag. The flag stays false unless it is passed
 * to the three-argument constructor.
 */
package ui.adapter;

public class NamedPath {
	public String name;
	public String path;
	public boolean selected;

	public NamedPath(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public NamedPath(String name, String path, boolean selected) {
		this.name = name;
		this.path = path;
		this.selected = selected;
	}

}
