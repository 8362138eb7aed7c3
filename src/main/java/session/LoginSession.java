/*
 * Immutable pair of a user id and a menu data string, stored as given with no parsing or checks.
 */
package session;

/**
 * 登录会话：用户 id 和菜单 JSON
 */
public class LoginSession {
    private final String uid;
    private final String menuData;

    public LoginSession(String uid, String menuData) {
        this.uid = uid;
        this.menuData = menuData;
    }

    public String getUid() {
        return uid;
    }

    public String getMenuData() {
        return menuData;
    }
}
