/*
 * Declares an empty abstract subtype of RolesBase that adds no members.
 */
package app.theme.base;

public abstract class ColorRolesBase extends RolesBase {
}
