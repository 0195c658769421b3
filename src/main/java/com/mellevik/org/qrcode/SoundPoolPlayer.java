/*
 * Plays short sound resources through a SoundPool of up to four streams, and caches each
 * resource's sample id in mSounds so each resource is loaded only once.
 */
package com.mellevik.org.qrcode;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {
    private SoundPool mShortPlayer= null;
    private HashMap mSounds = new HashMap();
    private Context mContext;

    public SoundPoolPlayer(Context pContext)
    {

        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        this.mContext = pContext;
        // Every sample is played as soon as its load completes (status 0 means success), so the
        // first playShortResource call for a resource still makes a sound once loading finishes.
        this.mShortPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(sampleId, 0.99f, 0.99f, 0, 0, 1);
                }
            }
        });

    }


    public void playShortResource(int piResource) {
        Integer iSoundId = (Integer) mSounds.get(piResource);
        if (iSoundId == null) {
            // Not loaded yet: load it now, it plays once loading completes.
            mSounds.put(piResource, mShortPlayer.load(mContext, piResource, 1));
            return;
        }
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        mShortPlayer.release();
    }
}
