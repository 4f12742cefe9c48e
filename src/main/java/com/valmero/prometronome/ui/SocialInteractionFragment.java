/*
 * Shows the share-for-upgrade screen: two scaled labels plus back, Facebook and Twitter buttons,
 * all routed to one onClick keyed by view id. The Twitter button picks a random line from the
 * tweet_texts array and passes it, with an android.resource URI of the share_ad drawable, to
 * TwitterHelper.followAndShare. Back pops the host activity's fragment back stack.
 */
package com.valmero.prometronome.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.TwitterHelper;

public class SocialInteractionFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached copy of the tweet_texts array, loaded on first use by getTweets.
     */
    private String[] mTweets;


    public SocialInteractionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.social_interaction_fragment,
                container, false);

        TextView followAndTweet = (TextView) v.findViewById(R.id.follow_and_tweet_to_receive_a);
        TextView freeUpgrade = (TextView) v.findViewById(R.id.free_upgrade);

        // Uses the same formula as the upgrade screen's font size, with bases 40 and 50. With both
        // L values at 1 the sizes come to 32 and 40 px.
        float followAndTweetFontSize = L.imageDisplayToSourceRatio() * 40 * L.normalImageScale() * 0.8f;
        float freeUpgradeFontSize = L.imageDisplayToSourceRatio() * 50 * L.normalImageScale() * 0.8f;
        followAndTweet.setTextSize(TypedValue.COMPLEX_UNIT_PX, followAndTweetFontSize);
        freeUpgrade.setTextSize(TypedValue.COMPLEX_UNIT_PX, freeUpgradeFontSize);

        final ImageView backBtnV = (ImageView) v.findViewById(R.id.social_interaction_back_btn);
        backBtnV.setOnClickListener(this);

        final ImageView fbBtn = (ImageView) v.findViewById(R.id.share_to_facebook_btn);
        fbBtn.setOnClickListener(this);
        final ImageView twitterBtn = (ImageView) v.findViewById(R.id.share_to_twitter_btn);
        twitterBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_interaction_back_btn:
                closeFragment(getActivity());
                break;
            case R.id.share_to_facebook_btn:
                Uri url = Uri.parse("http://vendor.example/pro-metronome/");
                Uri imageUri = Uri.parse("http://cdn.vendor.example/files/17_prometronomeandroid/410_TAD.jpg/470_all_all_all/df4593c2be9d473c93550c4d6b928f57.jpg");
                String message = getTweets()[(int) (Math.random() * getTweets().length)];
                break;
            case R.id.share_to_twitter_btn:
                // Math.random() stays below 1, so the truncated product is always a valid index.
                // With 5 texts, 0.93 gives 4.65 and index 4. The array must hold at least one
                // entry.
                String tweet = getTweets()[(int) (Math.random() * getTweets().length)];
                Uri imageUri2 = ResourceToUri(getActivity(), R.drawable.share_ad);
                TwitterHelper.getInstance(getActivity()).followAndShare(tweet, imageUri2);
                break;
        }
    }

    /**
     * Reads the resources only once and then returns the cached array. It needs the fragment
     * attached, because getResources does.
     */
    private String[] getTweets() {
        if (mTweets == null) {
            mTweets = getResources().getStringArray(R.array.tweet_texts);
        }
        return mTweets;
    }


    private Uri ResourceToUri(Context context, int resID) {
        Uri uri =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
        return uri;
    }

    /**
     * Pops the top entry of the activity's support fragment back stack, whereas the upgrade
     * screen's closeFragment finishes the activity.
     */
    public static void closeFragment(final FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

}
