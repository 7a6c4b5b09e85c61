package com.melrolor.group.channel;

import android.app.Activity;
import android.widget.Toast;

/**
 * Holds the distribution channel, created by class name when the SDK starts, and the game's activity.
 */
public class ChannelManager {

    public static final ChannelManager getInstance = new ChannelManager();

    private BaseChannel channel;

    private Activity activity;

    public void onApplicationCreate(String channelClass) throws ReflectiveOperationException {
        channel = (BaseChannel) Class.forName(channelClass).getDeclaredConstructor().newInstance();
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public void showMessage(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
