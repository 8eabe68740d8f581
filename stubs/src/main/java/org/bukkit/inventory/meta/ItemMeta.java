// Stand-in of the Paper API: org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    Component displayName();
    void displayName(Component name);
}
