package com.mellevik.org.qrcode;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Up to 4 sounds can play at once on the music stream.
 */
public class SoundPoolPlayer {
    private SoundPool mShortPlayer= null;
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayer(Context pContext)
    {

        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

    }


    public void playShortResource(int piResource) {
        int iSoundId = (Integer) mSounds.get(piResource);
        // Volume 0.99 on both channels, priority 0, no looping and normal rate.
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        mShortPlayer.release();
    }
}
