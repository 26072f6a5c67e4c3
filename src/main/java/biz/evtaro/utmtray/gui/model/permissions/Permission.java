/*
 * Plain data record pairing a permission name and group with its numeric codes, optionally keyed
 * by an id; each constructor fills only its own fields, leaving the rest null.
 */
package biz.evtaro.utmtray.gui.model.permissions;

/**
 * Class for permissions.
 */
public class Permission {

    public String id;
    public String name;
    public String group;
    public Integer[] permissions;

    public Permission(String name, String group, Integer[] permissions) {
        this.name = name;
        this.group = group;
        this.permissions = permissions;
    }

    /**
     * Only the id is set; name, group and permissions stay null.
     */
    public Permission(String id) {
        this.id = id;
    }

    public Permission(String id, String name, String group, Integer[] permissions) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.permissions = permissions;
    }

    Permission() {
    }
}
