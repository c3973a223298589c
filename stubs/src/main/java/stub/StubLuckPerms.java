// Stand-in for the LuckPerms plug-in: keeps a prefix for each player and answers it through the
// LuckPerms API (getUserManager().getUser(uuid).getCachedData().getMetaData().getPrefix()).
package stub;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

public class StubLuckPerms {

    private final Map<UUID, String> prefixes = new HashMap<>();

    public final LuckPerms api = answer(LuckPerms.class, "getUserManager",
            userManager -> answer(UserManager.class, "getUser", id -> user((UUID) id[0])));

    public void setPrefix(UUID player, String prefix) {
        prefixes.put(player, prefix);
    }

    private User user(UUID player) {
        return answer(User.class, "getCachedData", cachedData -> answer(CachedDataManager.class, "getMetaData",
                metaData -> answer(CachedMetaData.class, "getPrefix", prefix -> prefixes.get(player))));
    }

    /** An object of the interface whose one answered method gives the result for its arguments. */
    private static <T> T answer(Class<T> type, String method, Function<Object[], Object> result) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, args) -> {
            if (!called.getName().equals(method)) throw new UnsupportedOperationException(called.getName());
            return result.apply(args);
        }));
    }
}
