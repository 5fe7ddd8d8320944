package torsazo.fastcharging.fastcharge.quickcharge.free.model;

/**
 * One drawer row: a drawable resource id and a string resource id.
 */
public class DrawerItem {
    private int icon;
    private int title;

    public DrawerItem(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
