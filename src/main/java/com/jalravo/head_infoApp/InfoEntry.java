/*
 * Holds one info item as five package-visible fields: the isi, title and sender strings, a
 * Drawable image and an int dataCount. Each field has a public getter and setter that do no
 * checks, so fields never set stay null, or 0 for the count.
 */
package com.jalravo.head_infoApp;

import android.graphics.drawable.Drawable;

class InfoEntry{
    String isi;
    Drawable image;
    String title;
    String sender;
    /**
     * Nothing in this class derives or updates dataCount from the other fields; it changes only
     * through setDataCount or direct field access.
     */
    int dataCount;

        public Drawable getImage() {
            return image;
        }
        public String getIsi() {
            return isi;
        }
        public String getSender() {
            return sender;
        }
        public String getTitle() {
            return title;
        }
        public void setDataCount(int count) {
            dataCount = count;
        }
        public void setImage(Drawable image) {
            this.image = image;
        }
        public void setIsi(String isi) {
            this.isi = isi;
        }
        public void setSender(String sender) {
            this.sender = sender;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public int getDataCount() {
            return dataCount;
        }
}
