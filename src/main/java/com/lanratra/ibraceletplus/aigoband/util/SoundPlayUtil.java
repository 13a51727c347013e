/*
 * Plays short sound effects and longer clips from the app's asset folder through shared static
 * players. init must run before any other call, since it stores the context and system services,
 * sets up the single MediaPlayer and scans the assets from the root with setPath(""). The scan
 * walks folders recursively. It lists each .mp3 or .wav path for playLong and also loads the file
 * into the SoundPool under that path. playShort and playShortMax look sounds up in that map;
 * playShortMax raises the music stream to its maximum and vibrates, and resetVolume restores the
 * level saved on its first call.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundPlayUtil {



    private static String TAG = SoundPlayUtil.class.getSimpleName();



    /**
     * Up to ten samples can play at once on the music stream.
     */
    private static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

    private static MediaPlayer mp = new MediaPlayer();



    /**
     * Keys are asset paths relative to the root, such as a/x.mp3, and values are SoundPool sample
     * ids; setPath adds entries but never removes them.
     */
    private static HashMap<String, Integer> hmSound = new HashMap<>();



    private static SoundPlayUtil soundPlayUtils;



    private static Context mContext;

    private static AudioManager audioManager;

    private static AssetManager am;



    /**
     * Paths playLong may open; cleared and refilled by every setPath.
     */
    private static ArrayList<String> alMedie = new ArrayList<>();

    private static Vibrator mVibrator;



    public static SoundPlayUtil init(final Context context) {



        // Only the instance survives repeated calls; the context and services are replaced each
        // time.
        if (soundPlayUtils == null) soundPlayUtils = new SoundPlayUtil();



        mContext = context;

        audioManager = (AudioManager)  mContext.getSystemService(Context.AUDIO_SERVICE);

        mVibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);

        am = mContext.getAssets();



        // Playback starts once the player reports it is prepared, after prepare() in playLong.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override

            public void onPrepared(MediaPlayer mp) {

                mp.start();

            }

        });



        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override

            public void onCompletion(MediaPlayer mp) {

                // Returns the player to idle so the next playLong can set a new data source.
                mp.reset();

            }

        });



        setPath("");



        return soundPlayUtils;

    }



    public static void playSystem(int systemAudio) {

        Uri phoneSound = RingtoneManager.getDefaultUri(systemAudio);



        // getDefaultUri can give null when no default exists for that type.
        if (phoneSound == null) return;



        Ringtone ring = RingtoneManager.getRingtone(mContext, phoneSound);



        ring.play();

    }



    public static void playLong(String audioName) {



        // Only files found by the latest setPath scan can play.
        if (!alMedie.contains(audioName)) {

            return;

        }



        // A playing clip must be stopped and reset before setDataSource is called again.
        if (mp.isPlaying()) {

            mp.stop();

            mp.reset();

        }



        try {

            AssetFileDescriptor afd = am.openFd(audioName);

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd.close();

            mp.prepare();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }



    public static void playShort(String audioName, float vol) {



        if (!hmSound.containsKey(audioName)) {

            return;

        }



        try {

            // Scales vol by the ring stream's level, so ring at 5 of 7 with vol 1 gives about 0.71
            // per channel.
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_RING) * 1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * vol;

            mSoundPlayer.play(hmSound.get(audioName), volume, volume, 0, 0, 1);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Music-stream volume from before the first playShortMax; bAdjust keeps later calls from
     * overwriting it with the raised maximum.
     */
    private static int musicVolume;

    private static boolean bAdjust = false;

    public static void playShortMax(String audioName, float vol) {



        if (!hmSound.containsKey(audioName)) {

            return;

        }



        try {



            if (!bAdjust) {

                musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                Log.i(TAG, "playShortMax getStreamVolume : " + musicVolume);

                bAdjust = true;

            }



            int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);



            // Unlike playShort, the volume here is vol alone, not scaled by any stream level.
            mSoundPlayer.play(hmSound.get(audioName), 1 * vol, 1 * vol, 0, 0, 1);



            if (mVibrator.hasVibrator()) {

                mVibrator.cancel();

                // Timings in ms: wait 100, vibrate 200, pause 100, vibrate 200; -1 plays the
                // pattern once.
                long[] patter = {100, 200, 100, 200};

                mVibrator.vibrate(patter, -1);

            }



        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public static void resetVolume() {

        try {

            Log.i(TAG, "playShortMax resetVolume : " + musicVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_SHOW_UI);

            // Clearing the flag lets the next playShortMax save the volume again.
            bAdjust =false;

        } catch (Exception e) {

            e.printStackTrace();

        }

    }



    public static void stop() {

        mp.stop();

        mp.reset();

    }



    public static void setPath(String path) {

        alMedie.clear();

        getAssetsMp3(am, path);

    }



    private static void getAssetsMp3(AssetManager am, String fPath) {



        try {



            // An empty path lists the asset root.
            String[] fName = am.list(fPath);



            for (int i = 0; i < fName.length; i++) {



                if (fName[i].endsWith(".mp3") || fName[i].endsWith(".wav")) {



                    String filePath = fPath + "/" + fName[i];



                    // Root entries keep the bare name, while file x.mp3 in folder a becomes
                    // a/x.mp3.
                    if (fPath.equals("")) {

                        filePath = fName[i];

                    }



                    alMedie.add(filePath);



                    AssetFileDescriptor afd = am.openFd(filePath);

                    int id = mSoundPlayer.load(afd, 1);

                    afd.close();

                    Log.i(TAG, "mp3 : " + filePath + ", id : " + id);

                    hmSound.put(filePath, id);



                } else if(!fName[i].contains(".")){

                    // entries without an extension are treated as sub-directories

                    if (!fPath.equals("")) {

                        getAssetsMp3(am, fPath + "/" + fName[i]);

                    }else{

                        getAssetsMp3(am, fName[i]);

                    }

                }

            }



        } catch (Exception e) {

            e.printStackTrace();

        }

    }

}
