// Stand-in of the Paper API: org.bukkit.inventory.PlayerInventory.
package org.bukkit.inventory;

public interface PlayerInventory {
    /** The item in the held hotbar slot, an AIR stack when empty (never null). */
    ItemStack getItemInMainHand();
    /** The item in a slot (0-8 hotbar, 9-35 main), null when empty. */
    ItemStack getItem(int slot);
    /** The live item in that hand, an AIR stack when empty. */
    ItemStack getItem(EquipmentSlot slot);
}
