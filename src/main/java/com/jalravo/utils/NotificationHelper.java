/*
 * Posts app notifications on the channel with id "jalravo". sendNotification and
 * sendNotificationWithImage both build a notification id from random digits plus, for the
 * "transaksi" or "customer service" category, the count that InboxDatabase or ChatDatabase
 * returns. Both then wrap the caller's Intent in a PendingIntent. sendNotification posts a
 * big-text notification through showNotification, and only when the message is non-empty.
 * sendNotificationWithImage first downloads the image and posts through showCustomNotification,
 * falling back to showNotification when no bitmap comes back.
 */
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
import android.graphics.Color;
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

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public static long parseDate(String dateText) {
        try {
            // Parses in the default time zone and locale, and trailing text after the seconds may
            // be ignored. Text that does not parse gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateText).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // True unless a foreground process (or, on old APIs, the top task) belongs to this package
    public static boolean isAppInBackground(Context context) {
        boolean isBackground = true;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above KITKAT_WATCH the list of running processes is scanned; older versions compare
            // only the top task's package. Any exception leaves the result true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
                boolean noneInForeground = true;
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    if (next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // A foreground process may list several packages, and a match on any of
                        // them marks the app as not in the background.
                        for (String packageName : next.pkgList) {
                            if (packageName.equals(context.getPackageName())) {
                                noneInForeground = false;
                            }
                        }
                    }
                }
                isBackground = noneInForeground;
            } else if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isBackground = false;
            }
        } catch (Exception e) {
        }
        return isBackground;
    }

    /**
     * If useCustomLayout is true, the notification uses custom small and large layouts. Otherwise it uses a
     * BigPictureStyle with the bitmap. An equal notificationId replaces an earlier notification.
     */
    private void showCustomNotification(Bitmap bitmap, int smallIcon, String title, String message, String imageUrl, String time, PendingIntent pendingIntent, int notificationId, boolean useCustomLayout) {
        // This style is used only by the non-custom branch below.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.bigPicture(bitmap);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the channel exists, recreating it keeps the importance, lights and vibration the
        // user first got. Changing these values here has no effect on installed apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("jalravo", "Jalravo Notifications", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("jalravo");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        title.equalsIgnoreCase("Layanan Pelanggan");
        Notification notification;
        if (useCustomLayout) {
            // The shown time is the moment of posting in Asia/Jakarta, in 12-hour form with an
            // AM/PM marker, so 14:05 there shows as 02:05 plus the marker.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            String timeText = timeFormat.format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta")).getTime());
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "jalravo");
            RemoteViews smallView = new RemoteViews(this.context.getPackageName(), LayoutIds.notificationSmall);
            RemoteViews largeView = new RemoteViews(this.context.getPackageName(), LayoutIds.notificationLarge);
            // Both views get the same white message text, title, label and time; only the large
            // view also gets the image.
            smallView.setTextColor(ResourceIds.message, this.context.getResources().getColor(android.R.color.white));
            smallView.setTextViewText(ResourceIds.title, title);
            smallView.setTextViewText(ResourceIds.message, message);
            smallView.setTextViewText(ResourceIds.label, this.context.getResources().getString(StringIds.notificationLabel));
            smallView.setTextViewText(ResourceIds.time, timeText);
            largeView.setTextColor(ResourceIds.message, this.context.getResources().getColor(android.R.color.white));
            largeView.setTextViewText(ResourceIds.title, title);
            largeView.setTextViewText(ResourceIds.message, message);
            largeView.setTextViewText(ResourceIds.label, this.context.getResources().getString(StringIds.notificationLabel));
            largeView.setTextViewText(ResourceIds.time, timeText);
            // A failure to attach the bitmap is swallowed, so the notification still posts without
            // the image.
            try {
                largeView.setImageViewBitmap(ResourceIds.image, bitmap);
            } catch (Exception e) {
                new StringBuilder().append(e).append("!");
            }
            // This builder sets no content title or text, so everything the user reads comes from
            // the two RemoteViews.
            NotificationCompat.Builder customBuilder = notificationBuilder.setAutoCancel(true).setSmallIcon(DrawableRes.notificationIcon).setContentIntent(pendingIntent).setCustomContentView(smallView).setCustomBigContentView(largeView);
            notification = customBuilder.setChannelId("jalravo").build();
        } else {
            // The setWhen(0) here is replaced by the later setWhen(parseDate(time)). A time that
            // does not parse also yields 0.
            NotificationCompat.Builder imageBuilder = new NotificationCompat.Builder(this.context, "jalravo").setSmallIcon(smallIcon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title);
            notification = imageBuilder.setContentIntent(pendingIntent).setStyle(bigPictureStyle).setWhen(parseDate(time)).setColor(this.context.getResources().getColor(ColorIds.notificationColor)).setSmallIcon(smallIcon).setContentText(message).setChannelId("jalravo").build();
        }
        // Posts whichever notification was built; an existing notification with this id is
        // replaced.
        notificationManager.notify(notificationId, notification);
    }

    private void showNotification(String category, int smallIcon, String title, String message, String time, PendingIntent pendingIntent, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification shows only on an existing channel, so the channel
        // is created before posting. Its importance then governs sound and vibration instead of
        // setDefaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("jalravo", "Jalravo Notifications", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("jalravo");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A message that is wholly a URL under Patterns.WEB_URL becomes the fixed "Menerima link"
        // text for the "customer service" category and empty text otherwise. A message that merely
        // contains a URL is kept.
        if (Patterns.WEB_URL.matcher(message).matches()) {
            message = category.equalsIgnoreCase("customer service") ? "Menerima link" : "";
        }
        title.equalsIgnoreCase("Layanan Pelanggan");
        // The notification built below stamps the current time, passes category as its category
        // string, and posts under notificationId, replacing any notification with that id.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);
        // DEFAULT_ALL enables sound, vibration and lights.
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this.context, "jalravo").setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setCategory(category).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setSmallIcon(smallIcon).setTicker(title).setColor(this.context.getResources().getColor(ColorIds.notificationColor)).setContentTitle(title).setContentText(message).setStyle(bigTextStyle).setChannelId("jalravo").setAutoCancel(true).setContentInfo("Info").build());
    }

    public Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            new StringBuilder().append(imageUrl).append("*");
            // Only HTTPS works here: an http URL opens a plain HttpURLConnection, the cast fails,
            // and the catch returns null. Null also results when connecting fails or the stream
            // does not decode to an image.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(imageUrl).openConnection();
            // Runs on the calling thread. On the main thread Android throws
            // NetworkOnMainThreadException, which the catch turns into null. The nested finally
            // blocks close the stream before disconnecting, even when decoding throws.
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

    public void sendNotification(String category, String title, String message, String time, Intent intent) {
        UserSessionHelper userSessionHelper = new UserSessionHelper(this.context);
        // The first parse is outside the try, so its failure propagates. The sum inside the try
        // replaces it, and if the sum throws, the first value stays.
        int notificationId = Integer.parseInt(userSessionHelper.randomDigits(2));
        try {
            notificationId = Integer.parseInt(userSessionHelper.randomDigits(3)) + Integer.parseInt(userSessionHelper.randomDigits(2));
        } catch (Exception e) {
        }
        // "transaksi" adds the InboxDatabase count and "customer service" the ChatDatabase count.
        // Any other category, or a database error, leaves the id as it is. Ids are not checked
        // against notifications already shown, so an equal id replaces one of them.
        try {
            if (category.equalsIgnoreCase("transaksi")) {
                InboxDatabase inboxDatabase = new InboxDatabase(this.context);
                inboxDatabase.getWritableDatabase();
                if (inboxDatabase.countMessages() > 0) {
                    notificationId += inboxDatabase.countMessages();
                }
            } else if (category.equalsIgnoreCase("customer service")) {
                ChatDatabase chatDatabase = new ChatDatabase(this.context);
                chatDatabase.getWritableDatabase();
                if (chatDatabase.countChats() > 0) {
                    notificationId += chatDatabase.countChats();
                }
            }
        } catch (Exception e) {
        }
        // A null or empty message posts nothing, though the id work above has already run.
        if (!TextUtils.isEmpty(message)) {
            int smallIcon = DrawableRes.notificationIcon;
            Intent reorderToFrontIntent = intent;
            // This changes the caller's Intent.
            reorderToFrontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every call uses request code 0 with FLAG_UPDATE_CURRENT. When two Intents differ
            // only in extras, they share one PendingIntent, and the newest extras reach taps on
            // earlier notifications too. FLAG_IMMUTABLE is added from Android M, where it first
            // exists.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(this.context, 0, reorderToFrontIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(category, smallIcon, title, message, time, pendingIntent, notificationId);
        }
    }

    /**
     * Derives the id and PendingIntent as sendNotification does, but posts even when the message
     * is empty.
     */
    public void sendNotificationWithImage(String category, String title, String message, String imageUrl, String time, Intent intent, boolean useCustomLayout) {
        UserSessionHelper userSessionHelper = new UserSessionHelper(this.context);
        int notificationId = Integer.parseInt(userSessionHelper.randomDigits(2));
        try {
            notificationId = Integer.parseInt(userSessionHelper.randomDigits(3)) + Integer.parseInt(userSessionHelper.randomDigits(2));
        } catch (Exception e) {
        }
        try {
            if (category.equalsIgnoreCase("transaksi")) {
                InboxDatabase inboxDatabase = new InboxDatabase(this.context);
                inboxDatabase.getWritableDatabase();
                if (inboxDatabase.countMessages() > 0) {
                    notificationId += inboxDatabase.countMessages();
                }
            } else if (category.equalsIgnoreCase("customer service")) {
                ChatDatabase chatDatabase = new ChatDatabase(this.context);
                chatDatabase.getWritableDatabase();
                if (chatDatabase.countChats() > 0) {
                    notificationId += chatDatabase.countChats();
                }
            }
        } catch (Exception e) {
        }
        int smallIcon = DrawableRes.notificationIcon;
        Intent reorderToFrontIntent = intent;
        // As in sendNotification, this sets flags on the caller's own Intent.
        reorderToFrontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(this.context, 0, reorderToFrontIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        // The image path needs a non-null, non-empty URL, other than "kosong", that
        // Patterns.WEB_URL fully matches. The download blocks this call, and a null bitmap falls
        // through to the text notification.
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("kosong") && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            Bitmap downloadBitmap = downloadBitmap(imageUrl);
            if (downloadBitmap != null) {
                showCustomNotification(downloadBitmap, smallIcon, title, message, imageUrl, time, pendingIntent, notificationId, useCustomLayout);
                return;
            }
        }
        showNotification(category, smallIcon, title, message, time, pendingIntent, notificationId);

    }
}
