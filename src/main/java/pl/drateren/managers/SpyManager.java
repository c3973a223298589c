/*
 * Keeps, per player UUID, two independent in-memory opt-in flags held as sets. Toggles flip
 * membership, queries read it, and removePlayer or clearAll drop entries from both sets; nothing
 * is persisted, so all state is lost with the instance.
 */
package pl.drateren.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SpyManager {
    private final Set<UUID> chatSpyEnabled = new HashSet<>();
    private final Set<UUID> msgSpyEnabled = new HashSet<>();

    /**
     * Returns the new state: true after adding the UUID, false after removing it.
     */
    public boolean toggleChatSpy(UUID uuid) {
        if (chatSpyEnabled.contains(uuid)) {
            chatSpyEnabled.remove(uuid);
            return false;
        } else {
            chatSpyEnabled.add(uuid);
            return true;
        }
    }

    public boolean toggleMsgSpy(UUID uuid) {
        if (msgSpyEnabled.contains(uuid)) {
            msgSpyEnabled.remove(uuid);
            return false;
        } else {
            msgSpyEnabled.add(uuid);
            return true;
        }
    }

    public boolean isChatSpyEnabled(UUID uuid) {
        return chatSpyEnabled.contains(uuid);
    }

    public boolean isMsgSpyEnabled(UUID uuid) {
        return msgSpyEnabled.contains(uuid);
    }

    public Set<UUID> getChatSpies() {
        // Returns a snapshot copy, so callers may iterate while the set is toggled.
        return new HashSet<>(chatSpyEnabled);
    }

    public Set<UUID> getMsgSpies() {
        return new HashSet<>(msgSpyEnabled);
    }

    public void removePlayer(UUID uuid) {
        chatSpyEnabled.remove(uuid);
        msgSpyEnabled.remove(uuid);
    }

    public void clearAll() {
        chatSpyEnabled.clear();
        msgSpyEnabled.clear();
    }
}
