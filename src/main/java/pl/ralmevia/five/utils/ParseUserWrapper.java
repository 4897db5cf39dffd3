/*
 * Wraps a ParseUser and a Context, and leaves the handling of an unreachable Parse backend to
 * subclasses through onParseNotAvailable. logOutInBackground calls that hook straight away and
 * does not use its timeout or callback. The private connectivity check first asks
 * ConnectivityManager for an active, connected network. Only when one exists does it try to open a
 * connection to a fixed web address within the given timeout.
 */
package pl.ralmevia.five.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.parse.LogOutCallback;
import com.parse.ParseUser;

import java.net.URL;
import java.net.URLConnection;

public abstract class ParseUserWrapper {
    private static final String TAG = "PUW";
    private static final String CHECK_CONNECTION_URL = "https://www.google.pl/";
    private Context context;

    private ParseUser parseUser;
    public ParseUserWrapper(ParseUser user, Context context) {
        parseUser = user;
        this.context = context;
    }

    public void logOutInBackground(int timeout, LogOutCallback callback){
        onParseNotAvailable();
    }



    public abstract void onParseNotAvailable();
    /**
     * Returns false without making any network request when the device reports no connected
     * network.
     */
    private boolean isParseConnectionPossible(int timeout){
        Log.d(TAG, "Connection checked");

        boolean result;

        boolean isOnline = isOnline();

        Log.d(TAG, Boolean.toString(isOnline));

        if (isOnline)
            result = isConnectedToServer(CHECK_CONNECTION_URL, timeout);
        else
            result = false;

        return result;

    }
    private boolean isConnectedToServer(String url, int timeout) {
        try {
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            // The timeout, in milliseconds, limits only the connection setup. Any exception, such
            // as a malformed URL or an unreachable host, is caught and returned as false.
            connection.setConnectTimeout(timeout);
            Log.d(TAG, "Connecting to Parse server...");
            connection.connect();

            return true;
        } catch (Exception e) {
            return false;
        }
    }
    private boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }
}
