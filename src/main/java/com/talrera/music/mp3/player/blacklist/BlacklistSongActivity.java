/*
 * Hosts a screen with an exclude-folder list in one container and, when pushed from it, an
 * include-folder list in another. One toolbar accept button acts on whichever of the two is
 * present. refreshAcceptButton and onAccepted both check the include container first and fall back
 * to the exclude container. The title, icon and visibility of the button follow that fragment and
 * whether its folder list is empty. Back-stack changes refresh the button, and going back re-runs
 * the exclude fragment's onUserVisible.
 */
package com.talrera.music.mp3.player.blacklist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.FragmentUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;

public class BlacklistSongActivity extends ParentActivity {

    @BindView(R.id.bestplayer_toolbar)
    Toolbar toolbarExcludeSongs;
    @BindView(R.id.bestplayer_ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.iv_bt_accept)
    ImageView btAccept;
    @BindView(R.id.bestplayer_container)
    View container;
    private Context activityContext;

    private void refreshAcceptButton() {
        // The include container wins when both are present, so while the include fragment is shown
        // the title, icon and button belong to it. The return keeps the exclude branch from
        // overriding them.
        Fragment includeFragment = getSupportFragmentManager().findFragmentById(R.id.bestplayer_fr_normal_folder);
        if (includeFragment != null && includeFragment instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.bestplayer_act_title_include_song);
            if (btAccept != null) {
                btAccept.setImageResource(R.drawable.ic_hide);
                if (((IncludeFoldersFragment) includeFragment).isFolderListEmpty()) {
                    btAccept.setVisibility(View.GONE);
                } else {
                    btAccept.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        Fragment excludeFragment = getSupportFragmentManager().findFragmentById(R.id.bestplayer_fr_exclude_folder);
        if (excludeFragment != null && excludeFragment instanceof ExcludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.setting_item_hide_folder);
            if (btAccept != null) {
                btAccept.setImageResource(R.drawable.show);
                if (((ExcludeFoldersFragment) excludeFragment).isFolderListEmpty()) {
                    btAccept.setVisibility(View.GONE);
                } else {
                    btAccept.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Protected no-op hook that onCreate calls only outside landscape; subclasses can override it
     * to add portrait setup.
     */
    protected void setupPortraitLayout() {
        // No portrait-specific setup.
    }

    private void init() {
        setupToolbar(toolbarExcludeSongs, R.string.setting_item_hide_folder);
        refreshThemeIfChanged(container);
        FragmentUtils.replaceFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE", getSupportFragmentManager(), R.id.bestplayer_fr_exclude_folder);
        // With this listener, every push or pop of the include fragment re-evaluates the title and
        // accept button.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        refreshAcceptButton();
    }

    /**
     * Called after back navigation so the exclude fragment re-runs onUserVisible, which
     * re-attaches the empty-state banner when its list is empty.
     */
    public void refreshExcludeFragment() {
        Fragment excludeFragment = getSupportFragmentManager().findFragmentById(R.id.bestplayer_fr_exclude_folder);
        if (excludeFragment != null && excludeFragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) excludeFragment).onUserVisible();
        }
    }

    /**
     * Bound to the accept button. It uses the same include-first precedence as
     * refreshAcceptButton, so the action matches the icon shown.
     */
    @OnClick(R.id.iv_bt_accept)
    void onAccepted() {
        Fragment includeFragment = getSupportFragmentManager().findFragmentById(R.id.bestplayer_fr_normal_folder);
        if (includeFragment != null && includeFragment instanceof IncludeFoldersFragment) {
            ((IncludeFoldersFragment) includeFragment).hideSelectedFolders();
            return;
        }
        Fragment excludeFragment = getSupportFragmentManager().findFragmentById(R.id.bestplayer_fr_exclude_folder);
        if (excludeFragment != null && excludeFragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) excludeFragment).excludeSelectedFolders();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist_songs);
        // Binding must precede init, which passes the bound toolbar and container views on.
        ButterKnife.bind(this);
        activityContext = this;
        init();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setupPortraitLayout();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refreshExcludeFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        refreshExcludeFragment();
        return super.onSupportNavigateUp();
    }


    /**
     * Called by ExcludeFoldersFragment after each folder load with whether its list is empty. The
     * null check covers a button that is not bound.
     */
    public void setAcceptHidden(boolean isHide) {
        if (btAccept != null) {
            if (isHide) {
                btAccept.setVisibility(View.GONE);
            } else {
                btAccept.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onBackStackChanged() {
        refreshAcceptButton();
    }
}
