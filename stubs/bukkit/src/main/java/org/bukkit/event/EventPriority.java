// Stand-in for the Bukkit API: the priority that the plug-ins name; the stand-in server calls
// handlers in the order they were registered.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
