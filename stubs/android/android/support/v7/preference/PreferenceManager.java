/*
 * Stand-in for PreferenceManager of the support library's preference-v7, which no registry
 * serves: the one member the app calls, handed on to the framework's PreferenceManager, which
 * reads the same default preferences file.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
