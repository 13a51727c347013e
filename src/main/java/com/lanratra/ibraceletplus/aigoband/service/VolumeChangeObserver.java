/*
 * Wraps AudioManager to read the current and maximum volume of the music, voice call, system, ring
 * and alarm streams. It also watches the system volume-changed broadcast and reports music-stream
 * volume to one listener. registerReceiver must run before any callback can arrive.
 * unregisterReceiver clears the listener as well, so the listener must be set again after
 * registering anew. The receiver holds this observer only weakly and reads the volume back through
 * it.
 */
package com.lanratra.ibraceletplus.aigoband.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class VolumeChangeObserver {


    private Context mContext;

    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private VolumeChangeListener mVolumeChangeListener;
    private AudioManager mAudioManager;

    private boolean mRegistered = false;


    public VolumeChangeObserver(Context context) {
        mContext = context;
        // The AudioManager comes from the application context, while the receiver is registered on
        // the context that was passed in.
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentMusicVolume() {
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                : 0;
    }

    public int getMaxMusicVolume() {
        // Each getter returns 0 for the current volume and 15 for the maximum when no AudioManager
        // is available.
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                : 15;
    }

    public int getCurrentVoiceCallVolume() {
        return mAudioManager != null ? mAudioManager
                .getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                : 0;
    }

    public int getMaxVoiceCallVolume() {
        return mAudioManager != null ? mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                : 15;
    }

    public int getCurrentSystemVolume() {
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                : 0;
    }

    public int getMaxSystemVolume() {
        return mAudioManager != null ? mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_SYSTEM) : 15;
    }

    public int getCurrentRingVolume() {
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_RING) : 0;
    }

    public int getMaxRingVolume() {
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                : 15;
    }

    public int getCurrentAlarmVolume() {
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) : 0;
    }

    public int getMaxAlarmVolume() {
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) :
                15;
    }

    public VolumeChangeListener getVolumeChangeListener() {
        return mVolumeChangeListener;
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mVolumeChangeListener = listener;
    }

    public void registerReceiver() {
        // The flag keeps repeated calls from registering a second receiver.
        if (mRegistered) {
            return;
        }
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOLUME_CHANGED_ACTION);
        mContext.registerReceiver(mVolumeBroadcastReceiver, filter);
        mRegistered = true;
    }

    /**
     * 关闭音量监听
     */
    public void unregisterReceiver() {
        if (mRegistered) {
            try {
                // If unregistering throws, the exception is printed and mRegistered and the
                // listener are left unchanged.
                mContext.unregisterReceiver(mVolumeBroadcastReceiver);
                mVolumeChangeListener = null;
                mRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private static class VolumeBroadcastReceiver extends BroadcastReceiver {

        /**
         * A weak reference keeps the registered receiver from holding the observer in memory on
         * its own.
         */
        private WeakReference<VolumeChangeObserver> mObserverWeakReference;

        public VolumeBroadcastReceiver(VolumeChangeObserver volumeChangeObserver) {
            mObserverWeakReference = new WeakReference<VolumeChangeObserver>(volumeChangeObserver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only music-stream changes pass. A broadcast without the stream-type extra reads as
            // -1 and is ignored.
            if (!VOLUME_CHANGED_ACTION.equals(intent.getAction())
                    || intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) != AudioManager.STREAM_MUSIC) {
                return;
            }

            VolumeChangeObserver observer;
            if ((observer = mObserverWeakReference.get()) != null) {
                VolumeChangeListener volumeChangeListener = observer.getVolumeChangeListener();
                if (volumeChangeListener != null) {
                    // The volume is read back from AudioManager rather than from the broadcast
                    // extras, so the listener gets the stream's level at the moment of handling.
                    int volume = observer.getCurrentMusicVolume();
                    if (volume < 0) {
                        return;
                    }
                    volumeChangeListener.onVolumeChanged(volume);
                }
            }
        }
    }
}
