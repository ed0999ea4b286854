/*
 * Counts a playlist's songs off the main thread and writes a localized count into a TextView.
 * Three special ids take counts from RecentSongsSource, FavoriteSongsProvider or the history count
 * in the database; any other id counts the playlist's own shown songs. The view's Integer tag must
 * equal the position given to the constructor, or the result is dropped, so a recycled row does
 * not show another playlist's count.
 */
package app.playlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Playlist;

import app.data.AppLocator;
import app.smartplaylist.FavoriteSongsProvider;
import app.smartplaylist.RecentSongsSource;

public class PlaylistTrackCountTask extends AsyncTask<Playlist, Integer, Integer> {
    
    private TextView countView;
    private Context context;
    private int position;
    
    public PlaylistTrackCountTask(Context context, TextView countView, int position) {
        this.context = context;
        this.countView = countView;
        this.position = position;
    }
    
    @Override
    protected Integer doInBackground(Playlist... playlists) {
        // Only the first playlist passed to execute is counted; any exception is logged and leaves
        // the count at 0.
        Playlist playlist = playlists[0];
        int numOfSong = 0;
        try{
            if (playlist.getId() == -3){
                numOfSong = RecentSongsSource.getSongs(context).size();
            }
            else if (playlist.getId() == -2){
                numOfSong = FavoriteSongsProvider.getSongs(context).size();
            }
            else if (playlist.getId() == -1){
                numOfSong = (int) AppLocator.getInstance().getGreenDAOHelper().getSongCountInHistory();
            }
            else{
                numOfSong = playlist.getSongShowInPlaylist().size();
            }
        }
        catch (Exception e){
            Log.d("musicplayer","get num of track fail for list: " +   playlist.getPlaylistName(), e);
        }
        return numOfSong;
    }

    @Override
    protected void onPostExecute(Integer numOfSong) {
        try {
            Object tagValue = countView.getTag();
            if (tagValue == null || !(tagValue instanceof Integer)){
                return;
            }
            int tagPosition = (int) tagValue;
            if (tagPosition != this.position){
                return;
            }

            String numOfTrackText = numOfSong + " ";
            // Counts of 0 and 1 both take the singular string, so an empty playlist shows 0
            // followed by the singular text.
            if (numOfSong <= 1) {
                numOfTrackText += context.getString(R.string.bestplayer_info_song_one);
            } else {
                numOfTrackText += context.getString(R.string.bestplayer_info_song_multi);
            }
            countView.setText(numOfTrackText);
        } catch (Exception e) {
            Log.d("musicplayer", "show info num track fail for playlist", e);
        }
    }

}
