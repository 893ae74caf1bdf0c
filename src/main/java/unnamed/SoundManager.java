/*
 * Keeps one looping MediaPlayer for the background track and one SoundPool with two preloaded
 * effects; the shared instance is built on MainApplication's context. Every start and every effect
 * first reads the music setting, while pausing ignores it, so updateMusicState can follow the
 * setting either way. The player is created on the first start and then kept, so a later start
 * resumes where pause left it.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.my.app.MainApplication;
import com.my.app.R;

/**
 * Background music (looping) and short effects. Everything stays silent while the music setting
 * (AppDataStore.isMusicEnabled) is off. Failures of the platform player are printed and ignored,
 * so a screen never stops over a sound.
 */
public class SoundManager {
    public static volatile SoundManager instance;

    public final Context context;
    public MediaPlayer backgroundPlayer;
    public SoundPool soundPool;
    public int clickSoundId;
    public int rewardSoundId;

    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager(MainApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Both effects are loaded once here; if building the pool throws, soundPool stays null and
     * playEffect skips every sound.
     */
    public SoundManager(Context context) {
        this.context = context;
        try {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            clickSoundId = soundPool.load(context, R.raw.click, 1);
            rewardSoundId = soundPool.load(context, R.raw.reward, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return AppDataStore.getInstance().isMusicEnabled();
    }

    public void startBackgroundMusic() {
        if (!isEnabled()) {
            return;
        }
        try {
            // The player is built on first use only; when create returns null the field stays
            // null, so the next call tries again.
            if (backgroundPlayer == null) {
                backgroundPlayer = MediaPlayer.create(context, R.raw.bg_music);
                if (backgroundPlayer == null) {
                    return;
                }
                backgroundPlayer.setLooping(true);
            }
            // Starting only when not already playing makes repeated calls harmless.
            if (!backgroundPlayer.isPlaying()) {
                backgroundPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as start: the kept player continues from its paused position.
     */
    public void resumeBackgroundMusic() {
        startBackgroundMusic();
    }

    /**
     * Called when the app goes to the background, and when the setting is turned off.
     */
    public void pauseBackgroundMusic() {
        try {
            // There is no setting check here, so music that is playing stops even after the
            // setting was turned off.
            if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                backgroundPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored music setting: plays the music when on, pauses it when off.
     */
    public void updateMusicState() {
        if (isEnabled()) {
            startBackgroundMusic();
        } else {
            pauseBackgroundMusic();
        }
    }

    public void refresh() {
        updateMusicState();
    }

    /**
     * The win / open sound.
     */
    public void play() {
        // play, playSound and playRewardSound all give the reward effect.
        playEffect(rewardSoundId);
    }

    public void playSound() {
        playEffect(rewardSoundId);
    }

    public void playRewardSound() {
        playEffect(rewardSoundId);
    }

    public void playClickSound() {
        playEffect(clickSoundId);
    }

    public void playEffect(int soundId) {
        if (!isEnabled() || soundPool == null) {
            return;
        }
        try {
            // Full volume on both channels, priority 1, no repeat, normal rate.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
