/*
 * Looks up album and artist details from Last.fm. Each public call builds the request address on
 * the calling thread, runs the HTTP fetch and JSON parse on a shared cached thread pool, then
 * posts exactly one success or failure callback to the main looper. fetch turns a non-200 status
 * or an error field into an IOException, and images maps the image array to Image objects. Any
 * IOException or JSONException from these steps leaves the result null, which selects the failure
 * callback.
 */
package com.cyretro.synchrotone.lastfmapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyretro.synchrotone.lastfmapi.callbacks.AlbuminfoListener;
import com.cyretro.synchrotone.lastfmapi.callbacks.ArtistInfoListener;
import com.cyretro.synchrotone.lastfmapi.models.AlbumQuery;
import com.cyretro.synchrotone.lastfmapi.models.ArtistQuery;
import com.cyretro.synchrotone.lastfmapi.models.Image;
import com.cyretro.synchrotone.lastfmapi.models.album.Album;
import com.cyretro.synchrotone.lastfmapi.models.artist.Artist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the Last.fm web API (album.getinfo, artist.getinfo, JSON) on a background thread and
 * calls the listener on the main thread. The service address and the API key are read from the
 * default SharedPreferences at each request, under BASE_URL_KEY and API_KEY_KEY. A failed
 * request or a Last.fm error answer calls the failure callback.
 */
public class LastFmClient {

    /** Service address; the public API by default. */
    public static final String BASE_URL_KEY = "lastfm_base_url";
    /** Last.fm API key sent with each request; empty by default. */
    public static final String API_KEY_KEY = "lastfm_api_key";
    /**
     * Used when no base address is stored under BASE_URL_KEY.
     */
    public static final String DEFAULT_BASE_URL = "https://ws.audioscrobbler.com/2.0/";

    private static final String TAG = "LastFmClient";
    /**
     * Shared by all instances; idle threads are reused, and each request holds one thread while it
     * waits on the network.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static LastFmClient sInstance;

    private final Context mContext;
    /**
     * Lets results reach the main thread whichever pool thread ran the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LastFmClient(Context context) {
        mContext = context;
    }

    /**
     * One client per application context.
     */
    public static synchronized LastFmClient getInstance(Context context) {
        // Stores the application context so the static instance holds no activity; a different
        // application context replaces the instance.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LastFmClient(app);
        }
        return sInstance;
    }

    public void getAlbumInfo(AlbumQuery query, final AlbuminfoListener listener) {
        // Built before the task runs, so preference changes made after this call do not affect
        // this request; names are URL-encoded, e.g. artist AC/DC is sent as AC%2FDC.
        final String address = address("album.getinfo") + "&artist=" + encode(query.mArtist) + "&album=" + encode(query.mAlbum);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Album album = null;
                try {
                    // A response without an album object throws JSONException here and ends in
                    // albumInfoFailed.
                    JSONObject json = fetch(address).getJSONObject("album");
                    // optString yields an empty string for a missing name or artist; images yields
                    // null when there is no image list.
                    album = new Album(json.optString("name"), json.optString("artist"), images(json));
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "album.getinfo failed", e);
                }
                // Copied to a final local so the posted Runnable can read it.
                final Album result = album;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.albumInfoSucess(result);
                        else
                            listener.albumInfoFailed();
                    }
                });
            }
        });
    }

    public void getArtistInfo(ArtistQuery query, final ArtistInfoListener listener) {
        final String address = address("artist.getinfo") + "&artist=" + encode(query.mArtist);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Artist artist = null;
                try {
                    // Same flow as getAlbumInfo; a response without an artist object ends in
                    // artistInfoFailed.
                    JSONObject json = fetch(address).getJSONObject("artist");
                    artist = new Artist(json.optString("name"), images(json));
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "artist.getinfo failed", e);
                }
                final Artist result = artist;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.artistInfoSuccess(result);
                        else
                            listener.artistInfoFailed();
                    }
                });
            }
        });
    }

    private String address(String method) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // For example, method album.getinfo with key k gives base +
        // ?method=album.getinfo&api_key=k&format=json; the key is URL-encoded but the base is used
        // exactly as stored.
        return preferences.getString(BASE_URL_KEY, DEFAULT_BASE_URL) + "?method=" + method
                + "&api_key=" + encode(preferences.getString(API_KEY_KEY, "")) + "&format=json";
    }

    private static String encode(String value) {
        try {
            // Java always supports UTF-8, so the catch cannot run in practice and would surface as
            // an AssertionError.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The response as JSON; a status other than 200 or a Last.fm error object throws.
     */
    private static JSONObject fetch(String address) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Ten-second limits on connecting and on each read stop a stalled server from holding a
        // pool thread indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 fails the request with the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole body into memory in 8 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8; text that is not a JSON object throws JSONException.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // An error object in a 200 response is turned into an IOException carrying its code
            // and message.
            if (json.has("error"))
                throw new IOException("Last.fm error " + json.optInt("error") + ": " + json.optString("message"));
            return json;
        } finally {
            // Runs both on success and on every throw, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * The "image" list in response order, or null when there is none.
     */
    private static List<Image> images(JSONObject json) throws JSONException {
        // optJSONArray returns null when the key is missing or does not hold an array.
        JSONArray array = json.optJSONArray("image");
        if (array == null)
            return null;
        List<Image> images = new ArrayList<>();
        // An entry that is not an object throws and fails the whole request; an entry without
        // #text gives an empty string.
        for (int i = 0; i < array.length(); i++)
            images.add(new Image(array.getJSONObject(i).optString("#text")));
        return images;
    }
}
