/*
 * Callback interface whose implementers receive one result as a string.
 */
package game;

public interface ResultListener
{
	public void onResult(String json);
}
