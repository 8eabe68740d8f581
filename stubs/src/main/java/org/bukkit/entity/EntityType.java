// Stand-in of the Paper API: org.bukkit.entity.EntityType.
package org.bukkit.entity;

public enum EntityType { PLAYER, ITEM, FALLING_BLOCK, ARMOR_STAND, MARKER, PIG, ENDER_DRAGON }
