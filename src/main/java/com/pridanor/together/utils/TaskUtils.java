/*
 * Plays one audio source at a time through a single shared MediaPlayer. It reports the player's
 * lifecycle to whichever TaskListener was passed last, which is kept in a static field. play stops
 * any current playback, then resets and prepares the player synchronously on the calling thread
 * before starting it.
 */
package com.pridanor.together.utils;

import android.media.MediaPlayer;

import com.pridanor.together.listener.TaskListener;

public class TaskUtils {

    static public MediaPlayer player=new MediaPlayer();
    public static TaskListener listener=null;

    static public void stop(){

        if(player!=null && player.isPlaying()){
            player.stop();
            listener.onStop();
        }
    }

    static public void play(String src, TaskListener listener) {
        // The old listener receives onStop before it is replaced. If prepare or start fails, the
        // new listener is still kept and the error is only printed.
        if(TaskUtils.listener!=null&& player!=null && player.isPlaying()) stop();
        TaskUtils.listener = listener;
        try {
            player.reset();
            player.setDataSource(src);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    int time=toSeconds(player.getDuration());
                    TaskUtils.listener.onPrepared(time);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    TaskUtils.listener.onComplete();
                }
            });
            player.prepare();
            player.start();
            TaskUtils.listener.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int toSeconds(long milliseconds) {
        // Rounds up to whole seconds: 1500 ms gives 2, and 0 gives 0.
        int seconds = (int) Math.ceil(milliseconds / (float) 1000);
        if (milliseconds > 0 && seconds == 0) {
            seconds = 1;
        }
        return seconds;
    }

}
