/*
 * Holder for the parsed float menu: an ordered list of items, each carrying only a title. The list
 * is stored as passed, and an item's toString is its bare title.
 */
package menu;

import java.util.List;

/**
 * 浮窗菜单数据，来自登录会话的菜单 JSON
 */
public class MenuInfo {
    private final List<MenuItem> menuList;

    public MenuInfo(List<MenuItem> menuList) {
        this.menuList = menuList;
    }

    public List<MenuItem> getMenuList() {
        return menuList;
    }

    @Override
    public String toString() {
        return "MenuInfo{menuList=" + menuList + "}";
    }

    public static class MenuItem {
        private final String title;

        public MenuItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
