/*
 * Base fragment that keeps at most one native ad at the front of adapterItems and adds or removes
 * it as lifecycle and ad events arrive. It also paints the current theme gradient and lets child
 * fragments handle back presses. Insertion is tried in onResume, when the fragment becomes
 * user-visible, and on NATIVE_BANNER_ADS_LOADED. Removal happens on NATIVE_BANNER_ADS_REMOVED,
 * HIDE_ADS and refreshAdsRecursively. Each time the front of the list changes, onAdsChanged is
 * called so a subclass can refresh its adapter. The fragment registers with EventBus in onCreate,
 * unregisters in onDestroy, and gets its ParentActivity in onAttach.
 */
package com.talrera.music.mp3.player.atom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.ui.AvatarPlayingFragment;
import com.talrera.music.mp3.player.ui.PlayingListFragment;
import com.google.android.gms.ads.nativead.NativeAd;

import app.base.BaseView;

import app.events.BusEvent;
import app.events.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeConfig;
import theme.ThemeManager;

import app.util.AdViewHolder;
import app.util.AppUtils;

public abstract class BaseFragment extends Fragment implements BaseView {
   private ParentActivity parentActivity;
   private ThemeConfig currentTheme;
   @BindView(R.id.bestplayer_ll_ads_root)
   LinearLayout llAdsRoot;
   @BindView(R.id.bestplayer_ll_ads_msg)
   LinearLayout llAdsMsg;
   @BindView(R.id.bestplayer_fl_ads_area)
   FrameLayout flAdsArea;
   protected ViewGroup emptyAdsContainer;
   private Handler uiHandler = new Handler();
   /**
    * Holds list items, with an optional NativeAd at index 0 as kept by insertAdAtStart and
    * removeAdAtStart.
    */
   protected List adapterItems = new ArrayList();

   /**
    * Returns true as soon as one child is visible, is a BaseFragment, has its user-visible hint
    * set and returns true from handleBackPress. That call can pop the child's own back stack, so
    * this check has side effects. A null or fully checked list gives false.
    */
   public static boolean hasVisibleChildWithAds(FragmentManager fm) {
      List fragments = fm.getFragments();
      if (fragments == null) {
         return false;
      } else {
         Iterator iterator = fragments.iterator();

         Fragment fragment;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            fragment = (Fragment)iterator.next();
         } while(fragment == null || !fragment.isVisible() || !(fragment instanceof BaseFragment) || !fragment.getUserVisibleHint() || !((BaseFragment)fragment).handleBackPress());

         return true;
      }
   }

   // Maps a position in the list with native ads back to a position in the plain list.
   protected int adjustAdPosition(List adapterListener, Object clickedItem, int visualPosition) {
      // Matches by identity and scans from the end, so when the same object appears twice the last
      // index wins.
      for(int i = adapterListener.size() - 1; i >= 0; --i) {
         if (adapterListener.get(i) == clickedItem) {
            return i;
         }
      }

      // Fallback when the clicked object is not in the list: each NativeAd in adapterItems before
      // visualPosition shifts later rows by one, e.g. visualPosition 5 with an ad at index 0 gives
      // 5 - 1 = 4.
      int adCount = 0;

      for(int i = 0; i < visualPosition && i < this.adapterItems.size(); ++i) {
         if (this.adapterItems.get(i) instanceof NativeAd) {
            ++adCount;
         }
      }

      int position = visualPosition - adCount;
      if (position < 0) {
         position = 0;
      }

      // This clamp runs after the lower one, so an empty adapterListener yields -1.
      if (position >= adapterListener.size()) {
         position = adapterListener.size() - 1;
      }

      return position;
   }

   protected boolean hasAdAtStart() {
      return this.adapterItems != null && this.adapterItems.size() > 0 && this.adapterItems.get(0) instanceof NativeAd;
   }

   /**
    * Drops the leading ad, calling onAdsChanged only if one was removed, then hides the container
    * found in onViewCreated.
    */
   protected void hideAdsContainer() {
      if (this.removeAdAtStart()) {
         this.onAdsChanged();
      }

      if (emptyAdsContainer != null) {
         emptyAdsContainer.setVisibility(View.GONE);
      }

   }

   /**
    * Runs the onBeforeRefresh hook and removes this fragment's leading ad, then does the same for
    * every BaseFragment child, depth first.
    */
   public void refreshAdsRecursively() {
      this.onBeforeRefresh();
      if (this.removeAdAtStart()) {
         this.onAdsChanged();
      }

      FragmentManager fm = this.getChildFragmentManager();
      List fragments = fm.getFragments();
      if (fragments != null) {
         Iterator iterator = fragments.iterator();

         while(true) {
            Fragment f;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               f = (Fragment)iterator.next();
            } while(!(f instanceof BaseFragment));

            ((BaseFragment)f).refreshAdsRecursively();
         }
      }
   }

   /**
    * Dismisses only the progress dialog, and does nothing if onAttach stored no ParentActivity.
    */
   public void releaseParentActivity() {
      if (parentActivity != null) {
         parentActivity.dismissProgressDialog();
      }

   }

   /**
    * Puts the shared AdViewHolder.nativeAd at index 0, replacing any ad already there, and records
    * the show time. It returns false with no change when there is no ad, canShowAds refuses, or
    * the list is null or empty. A list that holds only an old ad is emptied by the removal and
    * then returns false, so no ad is added to an empty list.
    */
   protected boolean insertAdAtStart() {
      if (AdViewHolder.nativeAd == null) {
         return false;
      } else if (!this.canShowAds()) {
         return false;
      } else if (this.adapterItems != null && this.adapterItems.size() > 0) {
         if (this.adapterItems.get(0) instanceof NativeAd) {
            this.adapterItems.remove(0);
         }

         if (this.adapterItems.size() > 0) {
            this.adapterItems.add(0, AdViewHolder.nativeAd);
            AppUtils.saveBotBannerShowTime(this.getContext(), System.currentTimeMillis());
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   protected void onBeforeRefresh() {
   }

   /**
    * Children handle the press first. Otherwise, when this fragment is user-visible and its child
    * back stack has entries, one entry is popped. A false result leaves the press to the caller.
    */
   protected boolean handleBackPress() {
      FragmentManager fm = this.getChildFragmentManager();
      if (hasVisibleChildWithAds(fm)) {
         return true;
      } else if (this.getUserVisibleHint() && fm.getBackStackEntryCount() > 0) {
         fm.popBackStack();
         return true;
      } else {
         return false;
      }
   }

   protected boolean removeAdAtStart() {
      if (this.adapterItems != null && this.adapterItems.size() > 0 && this.adapterItems.get(0) instanceof NativeAd) {
         this.adapterItems.remove(0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * False only when the fragment is visible, its hint is set and it has no leading ad; e.g.
    * isVisibleToUser false gives true whatever the hint.
    */
   protected boolean shouldLoadAds(boolean isVisibleToUser) {
      return !isVisibleToUser || !this.getUserVisibleHint() || this.getUserVisibleHint() && this.hasAdAtStart();
   }

   /**
    * Repaints only when the theme is not equal to the one last applied. The cached theme changes
    * only when painting happens, so PlayingListFragment and AvatarPlayingFragment never cache it
    * and recheck on every call. The root, the toolbar and the search box each get their own
    * gradient drawable.
    */
   protected void applyThemeBackground(View view) {
      ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
      if (this.currentTheme == null || !theme.equals(this.currentTheme)) {
         if (view != null) {
            if (!(this instanceof PlayingListFragment) && !(this instanceof AvatarPlayingFragment)) {
               this.currentTheme = theme;
               view.setBackground(AppUtils.createGradientBackground(parentActivity, theme.startColor, theme.endColor));
               if (view.findViewById(R.id.bestplayer_toolbar) != null) {
                  view.findViewById(R.id.bestplayer_toolbar).setBackground(AppUtils.createGradientBackground(parentActivity, theme.startColor, theme.endColor));
               }

               if (view.findViewById(R.id.bestplayer_box_search) != null) {
                  view.findViewById(R.id.bestplayer_box_search).setBackground(AppUtils.createGradientBackground(parentActivity, theme.startColor, theme.endColor));
               }
            }
         }
      }
   }

   /**
    * ParentActivity is told the UI is ready as soon as the fragment attaches; any other context
    * leaves parentActivity null.
    */
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof ParentActivity) {
         parentActivity = (ParentActivity)context;
         parentActivity.onUiReady();
      }

   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // These ad views are optional bindings, so a layout without llAdsRoot skips this; llAdsMsg
      // and flAdsArea are used directly whenever llAdsRoot is bound.
      if (this.llAdsRoot != null) {
         // Landscape: the message and the ad area sit side by side with weights 1 and 2, so the ad
         // area takes two thirds of the width.
         if (newConfig.orientation == 2) {
            llAdsRoot.setOrientation(0);
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1.0F;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = -1;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.0F;
         } else {
            // Portrait: a vertical stack where both children are MATCH_PARENT wide with no weight
            // and the message wraps its height.
            llAdsRoot.setOrientation(1);
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = -1;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0.0F;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = -2;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = -1;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0.0F;
         }
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(false);
      // Pairs with unregister in onDestroy; onMessageEvent is this class's subscriber method.
      EventBus.getDefault().register(this);
   }

   public void onDestroy() {
      if (parentActivity != null) {
         parentActivity.dismissDialog();
         parentActivity.dismissProgressDialog();
      }

      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onMessageEvent(BusEvent event) {
      // While the fragment is user-visible and has no leading ad, a newly loaded ad is not
      // inserted; otherwise insertAdAtStart adds it or replaces the old one.
      if (event.getType() == EventType.NATIVE_BANNER_ADS_LOADED) {
         if (this.getUserVisibleHint() && !this.hasAdAtStart()) {
            return;
         }

         if (this.insertAdAtStart()) {
            this.onAdsChanged();
         }
      } else if (event.getType() == EventType.NATIVE_BANNER_ADS_REMOVED) {
         if (this.removeAdAtStart()) {
            this.onAdsChanged();
         }
      } else if (event.getType() == EventType.HIDE_ADS) {
         this.hideAdsContainer();
      }
   }

   public void onResume() {
      super.onResume();
      // Sets the global application context if it is still unset.
      if (MyApplication.instance == null) {
         MyApplication.instance = this.getContext().getApplicationContext();
      }

      this.applyThemeBackground(this.getView());
      // hasAdAtStart is checked first, so resuming with an ad already at the front does not swap
      // it.
      if (!this.hasAdAtStart() && this.insertAdAtStart()) {
         this.onAdsChanged();
      }

   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      emptyAdsContainer = view.findViewById(R.id.bestplayer_ll_ads_container_empty);
   }

   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // Only the change to visible is handled; becoming hidden leaves any ad in the list.
      if (isVisibleToUser) {
         this.onUserVisible();
         if (!this.hasAdAtStart() && this.insertAdAtStart()) {
            this.onAdsChanged();
         }
      }

   }

   /**
    * Returning false here makes insertAdAtStart refuse.
    */
   protected boolean canShowAds() {
      return true;
   }

   /**
    * Hook called after the front of adapterItems changed; the default does nothing.
    */
   protected void onAdsChanged() {
   }

   public void showMessage(String mgs) {
      // Precondition: the fragment is attached to a ParentActivity, because parentActivity is used
      // directly here.
      parentActivity.showProgress(mgs);
   }

   public ParentActivity getParentActivity() {
      return this.parentActivity;
   }

   public void onUserVisible() {
   }
}
