// Stand-in for the JPush client (a push service, not served for Android). It registers nothing with
// a push server; it answers the callback with success (0) on the main thread. Pushes reach
// jpush/MyReceiver as broadcasts with the cn.jpush.android.* actions and extras.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
