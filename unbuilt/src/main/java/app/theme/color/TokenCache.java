package app.theme.color;

import gesture.DefaultValueFactory;

import p0.StaticValueLocal;

/**
 * Holds a static local used to cache tokens.
 */
public abstract class TokenCache {
    
    /**
     * The factory argument 13 keeps this default apart from the scheme cache's 12.
     */
    public static final StaticValueLocal tokenCache = new StaticValueLocal(new DefaultValueFactory(13));
}
