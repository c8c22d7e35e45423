/*
 * An immutable-by-convention message record. The single constructor fills all thirteen public
 * fields, which callers then read directly since there are no accessors.
 */
package com.jalravo.utils;

import androidx.annotation.Keep;

@Keep
public class InfoMessage {
    /**
     * Capitalized field name; the constructor's `datetime` parameter is stored here.
     */
    public String Datetime;
    public String header;
    public String subHeader;
    public String body;
    /**
     * Two flags sit among the strings: `isMine` and `bukaLink`, set from the constructor's fifth
     * and twelfth arguments.
     */
    public boolean isMine;
    public String msgid;
    public String receiver;
    public String sender;
    public String senderName;
    public String tag;
    public String image;
    public boolean bukaLink;
    public String linkUrl;

    /**
     * Arguments are assigned positionally with no null checks, so adjacent String parameters are
     * easy to swap by mistake.
     */
    public InfoMessage(String datetime, String header, String subHeader, String body, boolean isMine, String msgid, String receiver, String sender, String senderName, String tag, String image, boolean bukaLink, String linkUrl) {
        this.Datetime = datetime;
        this.header = header;
        this.subHeader = subHeader;
        this.body = body;
        this.isMine = isMine;
        this.msgid = msgid;
        this.receiver = receiver;
        this.sender = sender;
        this.senderName = senderName;
        this.tag = tag;
        this.image = image;
        this.bukaLink = bukaLink;
        this.linkUrl = linkUrl;
    }
}
