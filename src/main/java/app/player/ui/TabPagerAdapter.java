/*
 * Feeds a ViewPager with the music tabs the user chose to show. The full set of titles comes from
 * R.array.titles, and PlayerPreferences gives the indices of the visible tabs, in order, which
 * become titleList. getItem maps a position back to a fragment by comparing its title with the
 * resource titles. Each fragment is created lazily and cached in its own field. In right-to-left
 * layouts, both titles and pages are mirrored the same way so they stay paired.
 */
package app.player.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.preferences.PlayerPreferences;

import app.util.AppUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.album.AlbumFragment;
import com.talrera.music.mp3.player.artist.ArtistFragment;
import com.talrera.music.mp3.player.config.ConfigFragment;
import com.talrera.music.mp3.player.folder.FolderFragment;
import com.talrera.music.mp3.player.listsong.PlaylistFragment;
import com.talrera.music.mp3.player.song.SongsFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Resource order fixes the meaning of each index: 0 songs, 1 album, 2 artist, 3 playlist, 4
   * folder, 5 config, as matched in getItem.
   */
  private final String[] titles;
  private SongsFragment songsFragment;
  private AlbumFragment albumFragment;
  private ArtistFragment artistFragment;
  private PlaylistFragment playlistFragment;
  private FolderFragment folderFragment;
  private ConfigFragment configFragment;
  /**
   * Visible titles only, in the order the preferences list them; getCount and every position
   * lookup use this list.
   */
  private List<String> titleList = new ArrayList<>();
  private Context context;

  public TabPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    this.context = context;
    titles = context.getResources().getStringArray(R.array.titles);
    loadTitles(context);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (AppUtils.isRtl(context)) {
      // Mirroring makes the first visual tab the last list entry: with 4 visible tabs, position 0
      // reads titleList[3] and position 3 reads titleList[0].
      position = titleList.size() - 1 - position;
    }

    return titleList.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Commits any pending fragment transaction before the superclass starts removing this page.
    finishUpdate(null);
    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    if (AppUtils.isRtl(context)) {
      // Must mirror exactly as getPageTitle does, or a tab's label would show a different
      // fragment's page.
      position = titleList.size() - 1 - position;
    }

    // Pages are chosen by title text, not index, so two resource titles with identical text would
    // both resolve to the first matching branch.
    if (titleList.get(position).equals(titles[0])) {
      if (songsFragment == null) {
        songsFragment = SongsFragment.newInstance();
      }

      return songsFragment;
    } else if (titleList.get(position).equals(titles[1])) {
      if (albumFragment == null) {
        albumFragment = AlbumFragment.newInstance();
      }
      return albumFragment;
    } else if (titleList.get(position).equals(titles[2])) {
      if (artistFragment == null) {
        artistFragment = ArtistFragment.newInstance();
      }
      return artistFragment;
    } else if (titleList.get(position).equals(titles[3])) {
      if (playlistFragment == null) {
        playlistFragment = PlaylistFragment.newInstance();
      }
      return playlistFragment;
    } else if (titleList.get(position).equals(titles[4])) {
      if (folderFragment == null) {
        folderFragment = FolderFragment.newInstance();
      }
      return folderFragment;
    } else if (titleList.get(position).equals(titles[5])) {
      if (configFragment == null) {
        configFragment = ConfigFragment.newInstance();
      }
      return configFragment;
    }

    // Reached only when the title is none of the first six resource titles, for example a seventh
    // entry in the array.
    return null;
  }

  @Override
  public int getCount() {
    // Counts only the visible tabs, not the full resource array.
    return titleList.size();
  }

  public void loadTitles(Context context) {
    titleList.clear();
    // Indices past the end of titles are skipped. Example: with 6 titles, preference indices [0,
    // 4, 9] produce [titles[0], titles[4]].
    Integer[] tabSelectedPositions = PlayerPreferences.getTabShowed(context);
    for (int position : tabSelectedPositions) {
      if (titles.length > position)
        titleList.add(titles[position]);
    }
  }

  /**
   * Stays null until getItem has created the config tab, so callers must handle null.
   */
  public ConfigFragment getConfigFragment() {
    return configFragment;
  }

}
