/*
 * Holds a top-menu entry's title and image name for MenuTopAdapter; @Keep stops shrinking tools
 * from removing or renaming it.
 */
package com.jalravo.menu_home.menu_top;

import androidx.annotation.Keep;

@Keep
public class menu_top {
    String image;
    String tittle;

    public String getImage() {
        return this.image;
    }

    public String getTittle() {
        return this.tittle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }
}
