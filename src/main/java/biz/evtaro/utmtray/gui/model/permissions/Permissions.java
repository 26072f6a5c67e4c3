package biz.evtaro.utmtray.gui.model.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class for permissions operations.
 */
public class Permissions {
    /**
     * Save all permissions.
     * Group - Permissions
     * Where<br/>
     * Group - group name<br/>
     * Permission to Int array - names for permissions<br/>
     */
    Map<String, Map<String, Integer[]>> perms = new LinkedHashMap();

    private Permissions() {
    }

    private static final Permissions INSTANCE = new Permissions();

    public static Permissions getInstance() {
        return INSTANCE;
    }

    /**
     * Groups and names keep first-insertion order; a repeated name within a group replaces its
     * array but keeps its position.
     */
    public void addPerm(Permission p) {
        if (perms.containsKey(p.group)) {
            perms.get(p.group).put(p.name, p.permissions);
        } else {
            Map<String, Integer[]> m = new LinkedHashMap<>();
            m.put(p.name, p.permissions);
            perms.put(p.group, m);
        }
    }

    /**
     * @return tree.
     */
    public Map<String, Map<String, Integer[]>> getRoot() {
        // Returns the live map, so changes made by callers alter the shared singleton.
        return perms;
    }
}
