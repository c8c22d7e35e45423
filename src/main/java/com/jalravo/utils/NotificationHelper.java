package com.jalravo.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.database.ChatDatabase;
import app.database.InboxDatabase;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class NotificationHelper {
    private Context context;

    public NotificationHelper(Context context2) {
        this.context = context2;
    }

    /**
     * Parses in the device's default time zone and returns epoch millis. Any text not matching
     * yyyy-MM-dd HH:mm:ss gives 0.
     */
    public static long parseDate(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // True unless a foreground process (or, on old APIs, the top task) belongs to this package
    public static boolean isAppInBackground(Context context2) {
        boolean z = true;
        try {
            ActivityManager activityManager = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
            // From API 21 the process list is checked; below that, only the top task. Any
            // exception leaves the result true.
            if (Build.VERSION.SDK_INT > 20) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
                boolean z2 = true;
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
                    if (next.importance == 100) {
                        for (String equals : next.pkgList) {
                            if (equals.equals(context2.getPackageName())) {
                                z2 = false;
                            }
                        }
                    }
                }
                z = z2;
            } else if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context2.getPackageName())) {
                z = false;
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * If z is true, the notification uses custom small and large layouts. Otherwise it uses a
     * BigPictureStyle with the bitmap. i2 is the notification id, and an equal id replaces an
     * earlier notification.
     */
    private void showCustomNotification(Bitmap bitmap, int i, String str, String str2, String str3, String str4, PendingIntent pendingIntent, int i2, boolean z) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(str);
        bigPictureStyle.bigPicture(bitmap);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the channel exists, recreating it keeps the importance, lights and vibration the
        // user first got. Changing these values here has no effect on installed apps. Importance 5
        // is IMPORTANCE_MAX.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("jalravo", "Jalravo Notifications", 5);
            notificationChannel.setDescription("jalravo");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(-65536);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        str.equalsIgnoreCase("Layanan Pelanggan");
        Notification build;
        if (z) {
            // This is the Jakarta time in 12-hour form with a marker, such as "01:30 PM".
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            String format = timeFormat.format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta")).getTime());
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "jalravo");
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), LayoutIds.notificationSmall);
            RemoteViews remoteViews2 = new RemoteViews(this.context.getPackageName(), LayoutIds.notificationLarge);
            remoteViews.setTextColor(ResourceIds.message, this.context.getResources().getColor(17170443));
            remoteViews.setTextViewText(ResourceIds.title, str);
            remoteViews.setTextViewText(ResourceIds.message, str2);
            remoteViews.setTextViewText(ResourceIds.label, this.context.getResources().getString(StringIds.notificationLabel));
            remoteViews.setTextViewText(ResourceIds.time, format);
            remoteViews2.setTextColor(ResourceIds.message, this.context.getResources().getColor(17170443));
            remoteViews2.setTextViewText(ResourceIds.title, str);
            remoteViews2.setTextViewText(ResourceIds.message, str2);
            remoteViews2.setTextViewText(ResourceIds.label, this.context.getResources().getString(StringIds.notificationLabel));
            remoteViews2.setTextViewText(ResourceIds.time, format);
            // If setting the image fails, the notification is still posted without the picture.
            try {
                remoteViews2.setImageViewBitmap(ResourceIds.image, bitmap);
            } catch (Exception e) {
                new StringBuilder().append(e).append("!");
            }
            NotificationCompat.Builder customBuilder = notificationBuilder.setAutoCancel(true).setSmallIcon(DrawableRes.notificationIcon).setContentIntent(pendingIntent).setCustomContentView(remoteViews).setCustomBigContentView(remoteViews2);
            build = customBuilder.setChannelId("jalravo").build();
        } else {
            // The setWhen(0) here is replaced by the later setWhen(parseDate(str4)). A str4 that
            // does not parse also yields 0.
            NotificationCompat.Builder imageBuilder = new NotificationCompat.Builder(this.context, "jalravo").setSmallIcon(i).setTicker(str).setWhen(0).setAutoCancel(true).setContentTitle(str);
            build = imageBuilder.setContentIntent(pendingIntent).setStyle(bigPictureStyle).setWhen(parseDate(str4)).setColor(this.context.getResources().getColor(ColorIds.notificationColor)).setSmallIcon(i).setContentText(str2).setChannelId("jalravo").build();
        }
        notificationManager.notify(i2, build);
    }

    private void showNotification(String str, int i, String str2, String str3, String str4, PendingIntent pendingIntent, int i2) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("jalravo", "Jalravo Notifications", 5);
            notificationChannel.setDescription("jalravo");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(-65536);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A message that is only a URL is not shown. It becomes "Menerima link" for customer
        // service and empty text otherwise.
        if (Patterns.WEB_URL.matcher(str3).matches()) {
            str3 = str.equalsIgnoreCase("customer service") ? "Menerima link" : "";
        }
        str2.equalsIgnoreCase("Layanan Pelanggan");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(str3);
        bigTextStyle.setBigContentTitle(str2);
        // str2 is the title and str is the category. setDefaults(-1) is DEFAULT_ALL, which enables
        // sound, vibration and lights.
        notificationManager.notify(i2, new NotificationCompat.Builder(this.context, "jalravo").setAutoCancel(true).setDefaults(-1).setCategory(str).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setSmallIcon(i).setTicker(str2).setColor(this.context.getResources().getColor(ColorIds.notificationColor)).setContentTitle(str2).setContentText(str3).setStyle(bigTextStyle).setChannelId("jalravo").setAutoCancel(true).setContentInfo("Info").build());
    }

    /**
     * Returns null on any failure. This includes an http URL, which cannot be cast to
     * HttpsURLConnection, and data that does not decode. The download blocks the calling thread.
     */
    public Bitmap downloadBitmap(String str) {
        Bitmap bitmap = null;
        try {
            new StringBuilder().append(str).append("*");
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(str).openConnection();
            try {
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();
                InputStream inputStream = httpsURLConnection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } finally {
                httpsURLConnection.disconnect();
            }
            return bitmap;
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage()).append("*");
            return bitmap;
        }
    }

    /**
     * The id is the sum of parsed randomDigits(3) and randomDigits(2), plus the stored count for
     * "transaksi" or "customer service". For example, "412", "37" and 5 inbox messages give id
     * 454. Database errors keep the id without the count.
     */
    public void sendNotification(String str, String str2, String str3, String str4, Intent intent) {
        int parseInt;
        UserSessionHelper userSessionHelper = new UserSessionHelper(this.context);
        int parseInt2 = Integer.parseInt(userSessionHelper.randomDigits(2));
        try {
            parseInt2 = Integer.parseInt(userSessionHelper.randomDigits(3)) + Integer.parseInt(userSessionHelper.randomDigits(2));
        } catch (Exception e) {
        }
        try {
            if (str.equalsIgnoreCase("transaksi")) {
                InboxDatabase inboxDatabase = new InboxDatabase(this.context);
                inboxDatabase.getWritableDatabase();
                if (inboxDatabase.countMessages() > 0) {
                    parseInt2 += inboxDatabase.countMessages();
                }
            } else if (str.equalsIgnoreCase("customer service")) {
                ChatDatabase chatDatabase = new ChatDatabase(this.context);
                chatDatabase.getWritableDatabase();
                if (chatDatabase.countChats() > 0) {
                    parseInt2 += chatDatabase.countChats();
                }
            }
            parseInt = parseInt2;
        } catch (Exception e2) {
            parseInt = parseInt2;
        }
        // Nothing is posted when the message is empty.
        if (!TextUtils.isEmpty(str3)) {
            int i = DrawableRes.notificationIcon;
            Intent reorderToFrontIntent = intent;
            // This changes the caller's Intent. 335544320 is FLAG_ACTIVITY_NEW_TASK |
            // FLAG_ACTIVITY_CLEAR_TOP.
            reorderToFrontIntent.setFlags(335544320);
            // The request code is always 0, so every notification shares one PendingIntent.
            // FLAG_UPDATE_CURRENT gives all of them the extras of the latest intent.
            // FLAG_IMMUTABLE exists from API 23.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getActivity(this.context, 0, reorderToFrontIntent, 134217728|67108864) : PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,134217728);
            showNotification(str, i, str2, str3, str4, pendingIntent, parseInt);
        }
    }

    public void sendNotificationWithImage(String str, String str2, String str3, String str4, String str5, Intent intent, boolean z) {
        int parseInt;
        UserSessionHelper userSessionHelper = new UserSessionHelper(this.context);
        int parseInt2 = Integer.parseInt(userSessionHelper.randomDigits(2));
        try {
            parseInt2 = Integer.parseInt(userSessionHelper.randomDigits(3)) + Integer.parseInt(userSessionHelper.randomDigits(2));
        } catch (Exception e) {
        }
        try {
            if (str.equalsIgnoreCase("transaksi")) {
                InboxDatabase inboxDatabase = new InboxDatabase(this.context);
                inboxDatabase.getWritableDatabase();
                if (inboxDatabase.countMessages() > 0) {
                    parseInt2 += inboxDatabase.countMessages();
                }
            } else if (str.equalsIgnoreCase("customer service")) {
                ChatDatabase chatDatabase = new ChatDatabase(this.context);
                chatDatabase.getWritableDatabase();
                if (chatDatabase.countChats() > 0) {
                    parseInt2 += chatDatabase.countChats();
                }
            }
            parseInt = parseInt2;
        } catch (Exception e2) {
            parseInt = parseInt2;
        }
        int i = DrawableRes.notificationIcon;
        Intent reorderToFrontIntent = intent;
        reorderToFrontIntent.setFlags(335544320);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,  134217728|67108864) : PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,  134217728);
        // An image is used only for a non-empty, non-"kosong" web URL. If the download fails, a
        // plain text notification is posted instead.
        if (str4 != null && !str4.equals("") && !str4.equals("kosong") && Patterns.WEB_URL.matcher(str4).matches()) {
            Bitmap downloadBitmap = downloadBitmap(str4);
            if (downloadBitmap != null) {
                showCustomNotification(downloadBitmap, i, str2, str3, str4, str5, pendingIntent, parseInt, z);
                return;
            }
        }
        showNotification(str, i, str2, str3, str5, pendingIntent, parseInt);

    }
}
