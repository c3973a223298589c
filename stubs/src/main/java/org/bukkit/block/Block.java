// Stand-in for the server's API.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}
