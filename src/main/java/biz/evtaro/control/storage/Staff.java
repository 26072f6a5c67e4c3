/*
 * Public fields hold a staff account's login, name, role mask, allowed IP and mask, server host
 * and port, and creation and change details. The id constructor fills only the id and a '#id'
 * login.
 */
package biz.evtaro.control.storage;

import java.util.Date;

public class Staff extends Entity {

    public long id;
    public DictionaryWord type;
    public int this_system;
    public String login;
    public String name;
    public long role_mask;
    public int allowed_ip;
    public int allowed_mask;
    public String server_host;
    public int server_port;
    public Date created;
    public Date modified;
    public long create_user_id;
    public long change_user_id;
    public String comments;

    public Staff() {
    }

    public Staff(long id) {
        this.id = id;
        this.login = "#" + id;
    }

    public String toString() {
        // Gives the login, or the text 'null' when it is unset.
        return "" + login;
    }
}
