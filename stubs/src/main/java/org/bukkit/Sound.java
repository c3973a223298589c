// Stand-in for the server's API: the sounds that the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK }
