/*
 * Plays a scene's background music through IjkMediaPlayer. prepare builds the player from
 * config.backgroundMusic.url and prepares it asynchronously. onPrepared then starts playback,
 * applies the configured volume and, when autoPlay is off, pauses at once. pause and resume hand
 * playback back and forth through resumePending. release frees the player and nulls it, after
 * which pause, resume and setVolume do nothing until prepare runs again.
 */
package com.player.control;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import com.player.config.scene.Scene;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer2 implements IMediaPlayer.OnPreparedListener{
	private IjkMediaPlayer player = null;
	private Scene config;
	private Context context = null;
	private float volumeLeft;
	private float volumeRight;
	/**
	 * True only after this class paused audio that had started, so resume never begins playback
	 * that was not running.
	 */
	private boolean resumePending = false;
	private String videoUrl;
	
	public VideoPlayer2(Context cxt, Scene c){
		init(cxt,c);
	}
	
	private void init(Context cxt, Scene c){
		context = cxt;
		config = c;
		volumeLeft = 0.5f;
		volumeRight = 0.5f;
		resumePending = false;
	}
	
	public synchronized void pause()
    {
        if(player != null)
        {
            if(player.isPlaying())
            {
            	player.pause();
                resumePending = true;
            }
        }
    }
	
	/**
	 * Stored even while no player exists, but onPrepared replaces it with the configured volume.
	 */
	public void setVolume(float volume)
    {
        volumeRight = volume;
        volumeLeft = volume;
        if(player != null)
        {
            player.setVolume(volumeLeft, volumeRight);
        }
    }
	
	/**
	 * Errors are only printed. The new player may then be left in the field unprepared, so
	 * onPrepared never fires.
	 */
	public void prepare(boolean isLoop)
    {
        try {
            player = new IjkMediaPlayer();
            player.setLooping(isLoop);
            videoUrl = config.backgroundMusic.url;
            Uri uri = Uri.parse(videoUrl);
            player.setDataSource(context, uri);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }


    }
	
	public synchronized void resume()
    {
        if(player != null)
        {
            if(resumePending)
            {
                player.start();
                resumePending = false;
            }
        }
    }
	
	@Override
	public synchronized void onPrepared(IMediaPlayer mp) {
		 if(player != null)
	        {
	            player.start();
	            // Applied after start, so it overrides any volume set before preparation
	            // completed.
	            setVolume(config.backgroundMusic.volume);
	            resumePending = false;
	            
	            // Starting then pausing leaves the player primed; resumePending lets a later
	            // resume call begin playback.
	            if(! config.backgroundMusic.autoPlay)
	            {
	                player.pause();
	                resumePending = true;
	            }
	        }	
	}
	
	public void release()
    {
        if(player != null)
        {
			// Any exception here is swallowed and the field is still cleared, so release can be
			// called repeatedly.
			try{
	            player.resetListeners();
	            player.release();
			}catch (Exception e)
			{

			}

            player = null;
        }
    }
}
