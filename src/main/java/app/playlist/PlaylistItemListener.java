/*
 * Click callbacks for a playlist row: the row itself, and its more button with position.
 */
package app.playlist;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.Playlist;

public interface PlaylistItemListener {
    void onPlaylistMoreClick(View view, Playlist playlist, int position);
    void onPlaylistClick(Playlist playlist);

}
