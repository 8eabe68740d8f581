// Stand-in of the Paper API: org.bukkit.Keyed.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Keyed extends net.kyori.adventure.key.Keyed {
    NamespacedKey getKey();

    @Override
    default Key key() { return Key.key(getKey().getNamespace(), getKey().getKey()); }
}
