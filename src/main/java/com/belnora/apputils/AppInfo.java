/*
 * Plain holder for one app: its label, package name, optional icon Drawable, enabled flag and
 * stored image path. DatabaseHelper fills every field except the icon. Both adapters show the icon
 * when it is set and otherwise decode the image path, and the app list adapter also writes the
 * flag through setChecked.
 */
package com.belnora.apputils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private String name;
    private String packageName;
    private Drawable icon;
    private boolean checked;
    private String imagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
