/*
 * Serializable record of one promoted app: name, subtitle, image URL, package name and two list
 * flags. AdStorage reads a list of these from storage. The promo views show the name as the title
 * along with the subtitle, load the image URL as the icon, and build the store link from the
 * package name.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppItem implements Serializable {

    private String subtitle;
    private String imageUrl;
    private Drawable icon;
    private String name;
    private String packageName;
    /**
     * Defaults to true, while checked defaults to false.
     */
    public boolean visible = true;
    public boolean checked;

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * Returns the value given to setImageUrl.
     */
    public String getIconUrl() {
        return imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which a promo shows as its title.
     */
    public String getTitle() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
