package presenter;

import android.view.View;

import com.talrera.music.mp3.object.playeritem.Artist;

/**
 * What an artist row reports: a tap on the row and a tap on its more button.
 */
public interface ArtistActionListener {
    void openArtist(Artist artist);

    void showArtistMenu(View view, Artist artist, int position);
}
