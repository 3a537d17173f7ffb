/*
 * Handles Firebase Cloud Messaging callbacks for the app: incoming data messages become a tappable
 * notification that opens MainActivity, and each new registration token is saved to a file and
 * posted to a push server. onNewToken writes the token, then calls sendRegistrationToServer, which
 * loads options and settings through the shared GlobalMethods application object to choose the
 * user and customer fields. It then installs a default TLS socket factory and sends one HTTPS
 * POST. sendNotification rebuilds the notification channel on Android O and later before every
 * post.
 */
package at.dorvimex.ProDApp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import at.dorvimex.ProDApp.globals.GlobalMethods;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Replaced in sendRegistrationToServer by the application context, so the settings read there
     * are the application-wide ones.
     */
    private GlobalMethods mGlobal = new GlobalMethods();
    private boolean mmmregister = false;
    /**
     * Endpoint that receives the register action posted by sendRegistrationToServer.
     */
    final String svr = "https://push20.pushservice.example/push/PushTest.php";

    private String msg = null;
    private String pushmk = "";

    /**
     * Called for every new message received from FCM.
     * @param remoteMessage the received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            sendNotification(remoteMessage.getData().toString());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM registration token has been generated.
     * @param fcmToken the new token
     */
    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);

        Log.d("MMMPush", "Refreshed token received");

        //Hier nochmal den ProDApp Pfad ergaenzen
        String AppPath = getFilesDir() + "/" + "ProDApp" + "/";
        // The path is kept in the PushRegFile field.
        PushRegFile = AppPath+"PushReg.txt";

        //Pushregistration sichern
        StringToFile(PushRegFile, fcmToken);

        sendRegistrationToServer(fcmToken);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private String PushRegFile;

    /**
     * Registers the token at the push server.
     *
     * @param token the FCM registration token
     */
    public void sendRegistrationToServer(String token) {

        // Requires the application class to be GlobalMethods; any other application type makes
        // this cast throw ClassCastException.
        mGlobal = (GlobalMethods)this.getApplicationContext();
        // The folders are set before the options and settings are read below.
        mGlobal.AppDataFolder = getFilesDir() + "/" + "ProDApp" + "/";
        mGlobal.ProgramFolder = "file:///android_asset/";

        // Sets the process-wide default socket factory, which applies to every HttpsURLConnection
        // opened afterwards, including the POST at the end of this method.
        useDefaultTrust();

        //Optionen initialisieren
        mGlobal.Options.ClearOptions();

        //Optionen anlegen
        mGlobal.Options.ReadOptions();
        //Standard Settings anlegen
        mGlobal.MainSettings.ReadSettings(false);
        //Usersettings anlegen / einlesen
        mGlobal.UserSettings.ReadSettings(true);

        String sKunde = mGlobal.MainSettings.PushKunde; //Defaulkunde ist die Hauptkunde für den Push
        String sUser;
        String sOs = "AN"; // AN = Android
        String sRegId = token;
        String sTestKunde = sKunde; //Hauptkunde für den Test

        // With a user name "anna", user becomes "anna" and cust becomes the user's PushKunde. With
        // an empty name, user is "LEER" and cust stays the main PushKunde. mcust is always the
        // main PushKunde.
        if (!mGlobal.UserSettings.UserName.equals("")) {
            sUser = mGlobal.UserSettings.UserName;
            sKunde = mGlobal.UserSettings.PushKunde;
        }else {
            sUser = "LEER";
        }

        // The values are concatenated as they are, so they must already be form-safe.
        String POSTStr = "action=register&user=" + sUser + "&os=" + sOs + "&regid=" + sRegId + "&cust=" + sKunde + "&mcust=" + sTestKunde;
        // The 3000 passed here becomes the connection's read timeout in milliseconds.
        INSimpleWebPOSTRequest(svr, POSTStr,3000);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        //Bei MMMSYNC Message das onlyDesc rausfischen
        String onlyDescirption = messageBody;
        String strSub;
        // "{message=MMMSYNC" is 16 characters, so for "{message=MMMSYNCHello%20World}" the
        // substring is "Hello%20World}" and the trailing brace is cut next, leaving
        // "Hello%20World".
        if (onlyDescirption.startsWith("{message=MMMSYNC")) {
            strSub = onlyDescirption.substring(16);
            strSub = strSub.substring(0, strSub.length()-1);
            try {
                // The example decodes to "Hello World".
                onlyDescirption = URLDecoder.decode(strSub, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                // A malformed percent sequence makes decode throw, and the raw text is shown
                // instead.
                onlyDescirption = strSub;
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Move","message");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is reused, so FLAG_UPDATE_CURRENT updates the extras of any existing
        // pending intent instead of creating a second one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notificationicon)
                        .setContentTitle("ProDApp")
                        .setContentText(onlyDescirption)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // In Android's vibration pattern the first value is the delay before vibrating, then
            // off and on durations in milliseconds alternate.
            long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};

            NotificationChannel channel = new NotificationChannel(channelId,
                    "fsvw",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setSound(defaultSoundUri,audioAttributes);
            channel.enableVibration(true);
            channel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(channel);
        }

        // A random id usually keeps each message as its own notification, where a fixed id would
        // replace the previous one.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }

    /**
     * Writes the text to the file at the given path.
     *
     */
    protected boolean StringToFile(String Path, String TextToFile) {
        FileOutputStream fos = null;
        OutputStreamWriter outStreamWriter;
        File pushregfile = null;
        boolean isOK = false;

        try {
            pushregfile = new File(Path);
            // createNewFile returns false for an existing file, but FileOutputStream truncates it
            // anyway, so the old content is overwritten. A missing parent folder causes an
            // IOException.
            pushregfile.createNewFile();
            fos = new FileOutputStream(pushregfile);
            outStreamWriter = new OutputStreamWriter(fos);
            outStreamWriter.append(TextToFile);
            outStreamWriter.close();
            fos.close();
            isOK = true;
        } catch (IOException E) {
            Log.e("RegTask", Log.getStackTraceString(E));
        } catch (NullPointerException E) {
            Log.e("RegTask", Log.getStackTraceString(E));
        } finally {
            try { if (fos != null) fos.close(); } catch (IOException E) { }
        }
        return isOK;

    }

    /**
     * Sets the default TLS context for HTTPS connections; certificates and host names are
     * checked against the platform's trusted certificates.
     */
    public void useDefaultTrust() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's default managers.
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Even simpler POST Request. Only writes a URL-Encoded (!) String
     * to the server and returns the string the server sends back to
     * this app.<br><br>
     * <b>Use this method in a background thread!</b>
     *
     * @param URL The URL of the server including Script name (e.g. <code>http://example.com/index.php</code>)
     * @param Variable The URL-Encoded string to write to the server
     * @return The response from the server or null on an error
     */
    private String INSimpleWebPOSTRequest(String URL, String Variable, int execTime) {
        String retval = null;
        OutputStream outputStream;
        HttpsURLConnection httpConnection = null;
        try {
            URL atomURL = new URL(URL);
            httpConnection = (HttpsURLConnection) atomURL.openConnection();

            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setReadTimeout(execTime);
            // The fixed length must match the bytes written below, otherwise the write or the
            // request fails.
            httpConnection.setFixedLengthStreamingMode(Variable.getBytes().length);

            outputStream = httpConnection.getOutputStream();
            outputStream.write(Variable.getBytes("UTF-8"));
            outputStream.close();

            if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK){
                InputStream inStream = new BufferedInputStream(httpConnection.getInputStream());
                InputStreamReader inStreamReader = new InputStreamReader(inStream);
                BufferedReader buffReader = new BufferedReader(inStreamReader);
                StringBuilder answer = new StringBuilder();
                try {
                    String line;
                    do {
                        line = buffReader.readLine();
                        if (line != null) {
                            // Each line gets a newline appended, so a non-empty result always ends
                            // with "\n".
                            answer.append(line + "\n");
                        }
                    } while  (line != null);
                    inStream.close();
                    retval = answer.toString();
                } catch (IOException ieo) {
                }
            }
        } catch (Exception eo) {
        } finally {
            // Runs on both success and failure, so the connection is always released.
            if (httpConnection != null) httpConnection.disconnect();
        }

        return retval;
    }

}
