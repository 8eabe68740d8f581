// Stand-in of the Paper API: org.bukkit.Axis.
package org.bukkit;

public enum Axis { X, Y, Z }
