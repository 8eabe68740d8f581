// Stand-in of the Paper API: org.bukkit.inventory.EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
