/*
 * Merges d3.c_2 with FontLoader into one interface that adds no members.
 */
package app.backdrop;

public interface BackdropScope extends d3.c_2, FontLoader {
}
