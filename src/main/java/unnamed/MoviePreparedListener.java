/*
 * Starts the ShowMovie video view once the MediaPlayer reports that its source is prepared, so
 * playback never begins earlier.
 */
package unnamed;

import android.media.MediaPlayer;

import net.weldabex.ShowMovie;

/**
 * Starts playback once the movie is prepared.
 */
public class MoviePreparedListener implements MediaPlayer.OnPreparedListener {
    final ShowMovie movie;

    public MoviePreparedListener(ShowMovie sm) {
        movie = sm;
    }

    public void onPrepared(MediaPlayer mp) {
        movie.videoView.start();
    }
}
