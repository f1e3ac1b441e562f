/*
 * Declares an empty abstract subtype of SchemeProvider that adds no members.
 */
package app.theme.base;

public abstract class SchemeProviderBase extends SchemeProvider {
}
