/*
 * Keeps one process-wide receiver that maps battery and Wi-Fi changes to event sound codes and
 * plays the file path stored under eventSound_<code>. register records the current battery-full
 * and Wi-Fi state, so conditions already true do not fire, and then starts listening. onReceive
 * and the network callback only detect transitions and hand off to play, which runs a one-shot
 * MediaPlayer for the stored path.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

/**
 * Plays the sounds that MediaScanner.setAsSystemSound stored: 8 when the battery runs low, 9 when
 * it becomes fully charged, 10 when Wi-Fi connects. These broadcasts only reach receivers
 * registered at runtime, so register() puts one receiver (and a Wi-Fi network callback) on the
 * application context, for as long as the process lives. It is called when a sound is chosen, and
 * should be called at app start.
 */
public class SystemSoundReceiver extends BroadcastReceiver {
    /**
     * Set only after every registration step; non-null means this process is already listening, so
     * later calls return early.
     */
    private static SystemSoundReceiver registered;

    private Context appContext;
    private boolean batteryFull;
    /**
     * volatile because network callbacks run on a ConnectivityManager thread while register writes
     * the flag on the caller's thread; batteryFull is used only in onReceive.
     */
    private volatile boolean wifiConnected;

    static String soundKey(int type) {
        // e.g. code 9 maps to the preference key "eventSound_9".
        return "eventSound_" + type;
    }

    /**
     * Registers once per process, and only when at least one event sound is stored.
     */
    public static synchronized void register(Context context) {
        if (registered != null) {
            return;
        }
        // Any stored value counts, even a path whose file is gone; play checks the path later.
        if (Preferences.getString(soundKey(8), null) == null && Preferences.getString(soundKey(9), null) == null
                && Preferences.getString(soundKey(10), null) == null) {
            return;
        }
        SystemSoundReceiver receiver = new SystemSoundReceiver();
        receiver.appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Not exported, so other apps cannot send these actions to this receiver, while system
        // broadcasts still arrive.
        ContextCompat.registerReceiver(receiver.appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ConnectivityManager connectivity = receiver.appContext.getSystemService(ConnectivityManager.class);
        if (connectivity != null) {
            Network network = connectivity.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : connectivity.getNetworkCapabilities(network);
            // A network already up when registering is not a new connection.
            receiver.wifiConnected = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            connectivity.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The flag merges several Wi-Fi networks coming up into one sound; only onLost
                    // resets it.
                    if (!receiver.wifiConnected) {
                        receiver.wifiConnected = true;
                        play(10);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Any lost Wi-Fi network clears the flag, so the next onAvailable plays again.
                    receiver.wifiConnected = false;
                }
            });
        }
        registered = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            play(8);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // A missing status extra gives -1, which counts as not full.
            boolean full = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
            // The sticky state delivered on registering only sets the starting point.
            if (full && !batteryFull && !isInitialStickyBroadcast()) {
                play(9);
            }
            batteryFull = full;
        }
    }

    static void play(int type) {
        String path = Preferences.getString(soundKey(type), null);
        // An invalid or missing path plays nothing, so codes without a stored sound are ignored.
        if (!FileUtils.isValidPath(path)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(path);
            // After normal playback the player releases itself; the catch releases it when setup
            // fails, so each call owns and frees its own player.
            player.setOnCompletionListener(MediaPlayer::release);
            // prepare() is synchronous and blocks the calling thread while the file is opened.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }
}
