package menu;

/**
 * One entry of the device drawer menu: its title, icon, the page it opens and that page's tag.
 */
public class MenuItem {

    public String title;
    public int iconRes;
    public Class<?> targetClass;
    public String tag;

    public MenuItem(String title, int iconRes, Class<?> targetClass, String tag) {
        this.title = title;
        this.iconRes = iconRes;
        this.targetClass = targetClass;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getTag() {
        return tag;
    }
}
