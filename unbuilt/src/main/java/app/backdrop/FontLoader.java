/*
 * Returns an r6.b_2 for an identifier and a vertexShader string.
 */
package app.backdrop;

public interface FontLoader {
    r6.b_2 loadFont(String identifier, String vertexShader);

}
