/*
 * Turns each incoming Firebase data message into a system notification built from the channelId,
 * title, body and image entries of the data map. Tapping it opens PushDialogActivity with the
 * title and body. When an image URL is present, getBitmapFromUrl downloads it on the calling
 * thread and the notification gets an expanded big-picture style.
 */
package eco.app.common.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.PushDialogActivity;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing channelId falls back to "notice"; missing title, body or image entries simply
        // come back as null.
        String channelId = remoteMessage.getData().get("channelId");
        if (channelId == null) channelId = "notice";
        // Channels exist only from API 26; on newer devices each channel id is created once, with
        // high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null)
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "공지사항", NotificationManager.IMPORTANCE_HIGH));

        String title = remoteMessage.getData().get("title");

        String msg = remoteMessage.getData().get("body");
        String image = remoteMessage.getData().get("image");
        Intent intent = new Intent(this, PushDialogActivity.class);

        // NEW_TASK is required to start an activity from a service; SINGLE_TOP hands the intent to
        // a PushDialogActivity already on top instead of opening a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ticker", title);
        intent.putExtra("msg", msg);

        // Tapping the notification opens PushDialogActivity with the title as "ticker" and the
        // body as "msg". FLAG_ONE_SHOT lets the PendingIntent be sent once; FLAG_UPDATE_CURRENT puts
        // this push's extras on one an earlier push left unused.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setChannelId(channelId)
                .setContentText(msg)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_new))
                .setContentTitle(title)
                .setContentIntent(pendingNotificationIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_new)
                .setPriority(NotificationCompat.PRIORITY_MAX);



        // 이미지 URL 처리
        if (!TextUtils.isEmpty(image)) {
            // Blocks until the download ends; a failed download gives null, which is passed to
            // bigPicture as is.
            Bitmap bitmap = getBitmapFromUrl(image);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle("공지사항 이미지"));
            // Both branches post under id 11, so each push replaces the notification still showing
            // instead of adding one.
            notificationManager.notify(11, notificationBuilder.build());
        } else {

            notificationManager.notify(11, notificationBuilder.build());
        }


    }

    /**
     * Connects to imageUrl and decodes the response into a Bitmap. Any IOException, including a
     * malformed URL, is printed and yields null, as does a body that is not an image.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        Bitmap bitmap=null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        }  catch (IOException e ) {
            System.out.println("예외 발생");
        }
        return  bitmap;
    }

}
