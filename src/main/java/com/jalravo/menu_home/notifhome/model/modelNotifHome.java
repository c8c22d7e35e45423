package com.jalravo.menu_home.notifhome.model;

import java.util.List;

/**
 * Gson model of the home notification reply: {rc, rd, data:[{isHidden, title, keterangan}]}.
 */
public class modelNotifHome {

    public String rc;
    public String rd;
    public List<Data> data;

    public static class Data {
        public boolean isHidden;
        public String title;
        public String keterangan;
    }
}
