/*
 * Holds a title and a value, both starting as empty strings.
 */
package app.model;

public class StringPair {

	public String title = "";
	public String value = "";
}
