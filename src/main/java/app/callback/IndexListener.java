/*
 * Declares a callback that receives a new integer index.
 */
package app.callback;

public interface IndexListener {

	public void onIndexChanged(int index);
}
