/*
 * Shows a confirm-exit dialog with Exit and Cancel actions and a never-show-again checkbox saved
 * to shared preferences. It can also show the banner ad view held by StartActivity. ButterKnife
 * binds the views in onCreateView. The banner is attached in onViewCreated, once the container
 * field is bound, and onDestroyView detaches it again before unbinding.
 */
package com.talrera.music.mp3.player.start;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.utility.SharedPreference;

import app.util.AdManager;
import app.util.AdsPolicy;

public class DialogExitFragment extends DialogFragment {
    private Unbinder unbinder;
    @BindView(R.id.bestplayer_ll_ads_container_exit)
    ViewGroup llAdsContainerExit;

    private void loadAds() {
        // Returns without attaching anything when AdsPolicy reports mode 2.
        if (AdsPolicy.getMode(getContext()) == 2) return;
        // The banner is StartActivity's static view, shared rather than created here; it is
        // attached only if it exists, is visible and AdManager allows ads.
        View bannerView = StartActivity.bannerAdView;
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE && AdManager.canShowAds(getContext())) {
            AdManager.attachBannerSimple(getContext(), llAdsContainerExit, StartActivity.bannerAdView);
        }
    }

    public static DialogExitFragment newInstance() {
        Bundle args = new Bundle();
        DialogExitFragment fragment = new DialogExitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_confirm_quit_app, container, false);
        // Removes the title bar and stops taps outside the dialog from closing it, so it ends
        // through Exit, Cancel or the back key.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Must run before unbind, which sets llAdsContainerExit to null; clearing the children
        // also frees the shared banner view from this parent so it can be attached elsewhere.
        llAdsContainerExit.removeAllViews();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnCheckedChanged(R.id.bestplayer_cb_never_show_again)
    void onCheckedChanged(boolean isChecked) {
        // Writes the checkbox state on every toggle, so unchecking again stores false.
        SharedPreference.setBoolean(getContext(), "bestplayer_pref_key_exit_app_pref", isChecked);
    }

    /**
     * getActivity must be a ParentActivity or the cast throws; the dialog is dismissed after
     * finishDelayed is requested.
     */
    @OnClick(R.id.bestplayer_tv_exit)
    void onExitApp() {
        ((ParentActivity) getActivity()).finishDelayed();
        getDialog().dismiss();
    }

    @OnClick(R.id.bestplayer_tv_cancel)
    void onCancel() {
        getDialog().dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only width, height and gravity change and
        // every other window setting is kept.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAds();
    }
}
