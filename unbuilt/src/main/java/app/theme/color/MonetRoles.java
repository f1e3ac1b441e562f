/*
 * Immutable value that holds 27 color roles as raw longs and compares by value over all of them.
 * equals checks each pair through FloatRef.areEqual, and hashCode folds every field into one int
 * with HashMixer.combine. toString renders each field through FloatRef.describe in a fixed order.
 * All three methods walk the fields in declaration order, so adding, removing or reordering a
 * field means editing the constructor and all three together. Unlike ColorScheme, nothing here is
 * observable state: changing a role requires a new instance.
 */
package app.theme.color;

import b.HashMixer;

import m1.FloatRef;

public final class MonetRoles {
    /**
     * Every field is a final primitive, so an instance can be shared freely and its field values
     * never change after construction.
     */
    public final long primary;
    public final long onPrimary;
    public final long primaryFixed;
    public final long onPrimaryFixed;
    public final long error;
    public final long onError;
    public final long errorContainer;
    public final long onErrorContainer;
    public final long primaryContainer;
    public final long onPrimaryContainer;
    public final long secondary;
    public final long onSecondary;
    public final long secondaryContainer;
    public final long onSecondaryContainer;
    public final long tertiaryContainer;
    public final long onTertiaryContainer;
    public final long background;
    public final long onBackground;
    public final long surface;
    public final long onSurface;
    public final long surfaceVariant;
    public final long surfaceContainer;
    public final long surfaceContainerHigh;
    public final long surfaceContainerHighest;
    public final long outline;
    public final long outlineVariant;
    public final long onSurfaceVariant;

    /**
     * Parameters are all long and are assigned one-to-one by name. Any two can be swapped at a
     * call site without a compile error, so the parameter order is part of the contract.
     */
    public MonetRoles(long primary, long onPrimary, long primaryFixed, long onPrimaryFixed, long error, long onError, long errorContainer, long onErrorContainer, long primaryContainer, long onPrimaryContainer, long secondary, long onSecondary, long secondaryContainer, long onSecondaryContainer, long tertiaryContainer, long onTertiaryContainer, long background, long onBackground, long surface, long onSurface, long surfaceVariant, long surfaceContainer, long surfaceContainerHigh, long surfaceContainerHighest, long outline, long outlineVariant, long onSurfaceVariant) {
        this.primary = primary;
        this.onPrimary = onPrimary;
        this.primaryFixed = primaryFixed;
        this.onPrimaryFixed = onPrimaryFixed;
        this.error = error;
        this.onError = onError;
        this.errorContainer = errorContainer;
        this.onErrorContainer = onErrorContainer;
        this.primaryContainer = primaryContainer;
        this.onPrimaryContainer = onPrimaryContainer;
        this.secondary = secondary;
        this.onSecondary = onSecondary;
        this.secondaryContainer = secondaryContainer;
        this.onSecondaryContainer = onSecondaryContainer;
        this.tertiaryContainer = tertiaryContainer;
        this.onTertiaryContainer = onTertiaryContainer;
        this.background = background;
        this.onBackground = onBackground;
        this.surface = surface;
        this.onSurface = onSurface;
        this.surfaceVariant = surfaceVariant;
        this.surfaceContainer = surfaceContainer;
        this.surfaceContainerHigh = surfaceContainerHigh;
        this.surfaceContainerHighest = surfaceContainerHighest;
        this.outline = outline;
        this.outlineVariant = outlineVariant;
        this.onSurfaceVariant = onSurfaceVariant;
    }

    /**
     * Returns true at once for the same reference. It returns false for null or any other type,
     * since instanceof fails on null. Otherwise every field must match.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonetRoles)) {
            return false;
        }
        MonetRoles monetRoles = (MonetRoles) obj;
        // The && chain stops at the first field that differs, so field order changes only how much
        // work is done, not the result.
        return FloatRef.areEqual(this.primary, monetRoles.primary) && FloatRef.areEqual(this.onPrimary, monetRoles.onPrimary) && FloatRef.areEqual(this.primaryFixed, monetRoles.primaryFixed) && FloatRef.areEqual(this.onPrimaryFixed, monetRoles.onPrimaryFixed) && FloatRef.areEqual(this.error, monetRoles.error) && FloatRef.areEqual(this.onError, monetRoles.onError) && FloatRef.areEqual(this.errorContainer, monetRoles.errorContainer) && FloatRef.areEqual(this.onErrorContainer, monetRoles.onErrorContainer) && FloatRef.areEqual(this.primaryContainer, monetRoles.primaryContainer) && FloatRef.areEqual(this.onPrimaryContainer, monetRoles.onPrimaryContainer) && FloatRef.areEqual(this.secondary, monetRoles.secondary) && FloatRef.areEqual(this.onSecondary, monetRoles.onSecondary) && FloatRef.areEqual(this.secondaryContainer, monetRoles.secondaryContainer) && FloatRef.areEqual(this.onSecondaryContainer, monetRoles.onSecondaryContainer) && FloatRef.areEqual(this.tertiaryContainer, monetRoles.tertiaryContainer) && FloatRef.areEqual(this.onTertiaryContainer, monetRoles.onTertiaryContainer) && FloatRef.areEqual(this.background, monetRoles.background) && FloatRef.areEqual(this.onBackground, monetRoles.onBackground) && FloatRef.areEqual(this.surface, monetRoles.surface) && FloatRef.areEqual(this.onSurface, monetRoles.onSurface) && FloatRef.areEqual(this.surfaceVariant, monetRoles.surfaceVariant) && FloatRef.areEqual(this.surfaceContainer, monetRoles.surfaceContainer) && FloatRef.areEqual(this.surfaceContainerHigh, monetRoles.surfaceContainerHigh) && FloatRef.areEqual(this.surfaceContainerHighest, monetRoles.surfaceContainerHighest) && FloatRef.areEqual(this.outline, monetRoles.outline) && FloatRef.areEqual(this.outlineVariant, monetRoles.outlineVariant) && FloatRef.areEqual(this.onSurfaceVariant, monetRoles.onSurfaceVariant);
    }

    /**
     * Starts from Long.hashCode(primary) times 31. It passes that running value, 31 and each of
     * the next 25 fields in turn to HashMixer.combine, then adds Long.hashCode(onSurfaceVariant)
     * outside the chain.
     */
    @Override
    public final int hashCode() {
        int stability = FloatRef.stability;
        // The innermost combine takes onPrimary and the outermost takes outlineVariant. Read from
        // the inside out, the calls follow declaration order, and a new field belongs at the
        // matching point in that nesting.
        return Long.hashCode(this.onSurfaceVariant) + HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(HashMixer.combine(Long.hashCode(this.primary) * 31, 31, this.onPrimary), 31, this.primaryFixed), 31, this.onPrimaryFixed), 31, this.error), 31, this.onError), 31, this.errorContainer), 31, this.onErrorContainer), 31, this.primaryContainer), 31, this.onPrimaryContainer), 31, this.secondary), 31, this.onSecondary), 31, this.secondaryContainer), 31, this.onSecondaryContainer), 31, this.tertiaryContainer), 31, this.onTertiaryContainer), 31, this.background), 31, this.onBackground), 31, this.surface), 31, this.onSurface), 31, this.surfaceVariant), 31, this.surfaceContainer), 31, this.surfaceContainerHigh), 31, this.surfaceContainerHighest), 31, this.outline), 31, this.outlineVariant);
    }

    /**
     * Each field is first turned into text by FloatRef.describe, then the pieces are joined in the
     * form MonetRoles(primary=..., onPrimary=..., ..., onSurfaceVariant=...).
     */
    @Override
    public final String toString() {
        String primaryStr = FloatRef.describe(this.primary);
        String onPrimaryStr = FloatRef.describe(this.onPrimary);
        String primaryFixedStr = FloatRef.describe(this.primaryFixed);
        String onPrimaryFixedStr = FloatRef.describe(this.onPrimaryFixed);
        String errorStr = FloatRef.describe(this.error);
        String onErrorStr = FloatRef.describe(this.onError);
        String errorContainerStr = FloatRef.describe(this.errorContainer);
        String onErrorContainerStr = FloatRef.describe(this.onErrorContainer);
        String primaryContainerStr = FloatRef.describe(this.primaryContainer);
        String onPrimaryContainerStr = FloatRef.describe(this.onPrimaryContainer);
        String secondaryStr = FloatRef.describe(this.secondary);
        String onSecondaryStr = FloatRef.describe(this.onSecondary);
        String secondaryContainerStr = FloatRef.describe(this.secondaryContainer);
        String onSecondaryContainerStr = FloatRef.describe(this.onSecondaryContainer);
        String tertiaryContainerStr = FloatRef.describe(this.tertiaryContainer);
        String onTertiaryContainerStr = FloatRef.describe(this.onTertiaryContainer);
        String backgroundStr = FloatRef.describe(this.background);
        String onBackgroundStr = FloatRef.describe(this.onBackground);
        String surfaceStr = FloatRef.describe(this.surface);
        String onSurfaceStr = FloatRef.describe(this.onSurface);
        String surfaceVariantStr = FloatRef.describe(this.surfaceVariant);
        String surfaceContainerStr = FloatRef.describe(this.surfaceContainer);
        String surfaceContainerHighStr = FloatRef.describe(this.surfaceContainerHigh);
        String surfaceContainerHighestStr = FloatRef.describe(this.surfaceContainerHighest);
        String outlineStr = FloatRef.describe(this.outline);
        String outlineVariantStr = FloatRef.describe(this.outlineVariant);
        String onSurfaceVariantStr = FloatRef.describe(this.onSurfaceVariant);
        // builderOf takes the opening label and the first two fields. Each later appendAll call
        // adds a value, a label, a value and the following label, so every call ends on the label
        // whose value starts the next call.
        StringBuilder builder = HashMixer.builderOf("MonetRoles(primary=", primaryStr, ", onPrimary=", onPrimaryStr, ", primaryFixed=");
        HashMixer.appendAll(builder, primaryFixedStr, ", onPrimaryFixed=", onPrimaryFixedStr, ", error=");
        HashMixer.appendAll(builder, errorStr, ", onError=", onErrorStr, ", errorContainer=");
        HashMixer.appendAll(builder, errorContainerStr, ", onErrorContainer=", onErrorContainerStr, ", primaryContainer=");
        HashMixer.appendAll(builder, primaryContainerStr, ", onPrimaryContainer=", onPrimaryContainerStr, ", secondary=");
        HashMixer.appendAll(builder, secondaryStr, ", onSecondary=", onSecondaryStr, ", secondaryContainer=");
        HashMixer.appendAll(builder, secondaryContainerStr, ", onSecondaryContainer=", onSecondaryContainerStr, ", tertiaryContainer=");
        HashMixer.appendAll(builder, tertiaryContainerStr, ", onTertiaryContainer=", onTertiaryContainerStr, ", background=");
        HashMixer.appendAll(builder, backgroundStr, ", onBackground=", onBackgroundStr, ", surface=");
        HashMixer.appendAll(builder, surfaceStr, ", onSurface=", onSurfaceStr, ", surfaceVariant=");
        HashMixer.appendAll(builder, surfaceVariantStr, ", surfaceContainer=", surfaceContainerStr, ", surfaceContainerHigh=");
        HashMixer.appendAll(builder, surfaceContainerHighStr, ", surfaceContainerHighest=", surfaceContainerHighestStr, ", outline=");
        HashMixer.appendAll(builder, outlineStr, ", outlineVariant=", outlineVariantStr, ", onSurfaceVariant=");
        // finish appends the last value and the closing parenthesis and returns the built string.
        return HashMixer.finish(builder, onSurfaceVariantStr, ")");
    }
}
