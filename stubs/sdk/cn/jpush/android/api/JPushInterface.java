// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). There is no push
// service: init does nothing, and aliases are only kept in memory per sequence number.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    private static final Map<Integer, String> sAliases = new HashMap<>();

    public static void init(Context context) {
    }

    /**
     * Binds the alias under the given sequence number. A later call with the same number replaces
     * the earlier alias.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        sAliases.put(sequence, alias);
    }

    /**
     * Returns the alias last set under the sequence number, or null when none was set.
     */
    public static synchronized String getAlias(int sequence) {
        return sAliases.get(sequence);
    }
}
