/*
 * Stand-in for the obfuscated in-process (local) broadcast manager that the full-screen ad calls:
 * b(Context) gives the one instance of the application, e(BroadcastReceiver) unregisters a
 * receiver. Nothing in this fragment registers one, so the set starts empty.
 */
package c0;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class a_2 {

    private static a_2 instance;

    private final Set<BroadcastReceiver> receivers = Collections.synchronizedSet(new HashSet<>());

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void e(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
