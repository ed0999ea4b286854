/*
 * Each bind builds a fresh NativeAdView for the row's ad, registers and fills its headline, body,
 * call-to-action, icon and media views, hands it the ad, and then swaps it in as the row
 * container's only child, so nothing from an earlier bind is kept.
 */
package app.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talrera.music.mp3.R;

import java.util.List;

/**
 * Ad row of a list: the item at its position is a NativeAd, shown in a NativeAdView that is put
 * into the row's container.
 */
public class AdsViewHolder extends BaseViewHolder {
    /**
     * The adapter's own list; this holder is only bound at positions whose item is a NativeAd,
     * which BaseRecyclerAdapter gives view type 1.
     */
    private final List items;

    public AdsViewHolder(View itemView, List items) {
        super(itemView);
        this.items = items;
    }

    /**
     * Nothing to reset here, because bind replaces the whole content of the container.
     */
    @Override
    protected void clear() {
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        NativeAd ad = (NativeAd) items.get(position);
        ViewGroup container = (ViewGroup) itemView;
        // Not attached on inflate; it is added only after the container has been emptied.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.view_ads_native_player, container, false);
        // The asset views are registered first, and setNativeAd comes last, after their content is
        // filled, as the Google Mobile Ads native API expects.
        adView.setHeadlineView(adView.findViewById(R.id.bestplayer_tv_ad_headline));
        adView.setBodyView(adView.findViewById(R.id.bestplayer_tv_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.bestplayer_bt_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.bestplayer_iv_ad_icon));
        adView.setMediaView((MediaView) adView.findViewById(R.id.bestplayer_iv_ad_image));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        // An ad without an icon hides the icon view instead of leaving an empty slot.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        adView.getMediaView().setMediaContent(ad.getMediaContent());
        adView.setNativeAd(ad);

        // A recycled row shows only the ad bound last.
        container.removeAllViews();
        container.addView(adView);
    }
}
