/*
 * Tests two strings and an int index for a match.
 */
package app.ui;

public interface StringPairFilter {
	boolean matches(String constraintLower, String lower, int i);
}
