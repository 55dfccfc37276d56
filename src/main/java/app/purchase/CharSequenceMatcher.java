/*
 * Tests whether the start-to-end range of a character sequence matches.
 */
package app.purchase;

public interface CharSequenceMatcher {
    boolean matches(CharSequence text, int start, int end);
}
