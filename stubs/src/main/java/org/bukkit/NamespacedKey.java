// Stand-in of the Paper API: org.bukkit.NamespacedKey, a namespace:key value.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (!valid(namespace, false) || !valid(key, true))
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    private static boolean valid(String s, boolean path) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray())
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-' || path && c == '/'))
                return false;
        return true;
    }

    /** "ns:key", or "key" / ":key" in the minecraft namespace; null when not a valid key. */
    public static NamespacedKey fromString(String string) { return fromString(string, null); }

    /** As fromString(String), with the plug-in's namespace (or minecraft when null) as the default. */
    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException("Input string must not be empty or null");
        String fallback = defaultNamespace == null ? MINECRAFT : defaultNamespace.getName().toLowerCase(Locale.ROOT);
        int colon = string.indexOf(':');
        String ns = colon <= 0 ? fallback : string.substring(0, colon);
        String key = string.substring(colon + 1);
        return valid(ns, false) && valid(key, true) ? new NamespacedKey(ns, key) : null;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    public String asString() { return namespace + ":" + key; }

    @Override public String toString() { return asString(); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
}
