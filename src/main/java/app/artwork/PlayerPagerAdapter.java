package app.artwork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talrera.music.mp3.player.ui.AvatarPlayingFragment;
import com.talrera.music.mp3.player.ui.PlayingListFragment;

/**
 * The two pages of the player screen: page 0 the playing queue, page 1 the cover and lyrics.
 */
public class PlayerPagerAdapter extends FragmentPagerAdapter {

    public PlayerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PlayingListFragment.newInstance();
        }
        return AvatarPlayingFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
