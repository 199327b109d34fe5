/*
 * Binds the views of one feed-item card so callers get typed references instead of repeated
 * lookups. Both inflate methods end in bind, and a caller may also call bind on a view it already
 * has. bind resolves ten child views by id, checking each in a fixed order, and passes them with
 * the root card to the private constructor. Every field is final and set once. The first child not
 * found stops the chain and raises a NullPointerException naming that id.
 */
package ru.velmemex.zdrava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.velmemex.zdrava.R;

public final class FeedItemLayoutBinding implements ViewBinding {
    public final Button buttonComments;
    public final Button buttonLike;
    public final Button buttonShare;
    public final TextView feedItemAvgElevation;
    public final TextView feedItemAvgSpeed;
    public final CardView feedItemCardView;
    public final TextView feedItemDistance;
    public final ImageView feedItemImageView;
    public final TextView feedItemTitleTextView;
    /**
     * Held as a plain View because its lookup is not cast, so callers get only View methods on it.
     */
    public final View feedItemUnderImageHr;
    public final TextView feedItemUserName;
    /**
     * Same CardView object as feedItemCardView, since bind passes the cast root for both; getRoot
     * returns it.
     */
    private final CardView rootView;

    public static FeedItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout params, but returns
        // the layout's own root rather than parent, which is what bind needs; attaching by hand
        // afterwards keeps that return value.
        View root = inflater.inflate(R.layout.feed_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedItemLayoutBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that when a check fails it still holds the id
        // that was not found; for example, if buttonLike is absent, id equals R.id.buttonLike when
        // control falls through to the error below.
        int id = R.id.buttonComments;
        // findChildViewById searches the views under rootView for the id and returns null when
        // none matches, which is what each following check tests.
        Button buttonComments = (Button) ViewBindings.findChildViewById(rootView, id);
        if (buttonComments != null) {
            id = R.id.buttonLike;
            Button buttonLike = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonLike != null) {
                id = R.id.buttonShare;
                Button buttonShare = (Button) ViewBindings.findChildViewById(rootView, id);
                if (buttonShare != null) {
                    id = R.id.feedItemAvgElevation;
                    TextView feedItemAvgElevation = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (feedItemAvgElevation != null) {
                        id = R.id.feedItemAvgSpeed;
                        TextView feedItemAvgSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (feedItemAvgSpeed != null) {
                            // The root itself is taken as the card; if the layout root is not a
                            // CardView this cast throws ClassCastException, and it runs only after
                            // the first five lookups succeeded.
                            CardView feedItemCardView = (CardView) rootView;
                            id = R.id.feedItemDistance;
                            TextView feedItemDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (feedItemDistance != null) {
                                id = R.id.feed_item_image_view;
                                ImageView feedItemImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (feedItemImageView != null) {
                                    id = R.id.feed_item_title_text_view;
                                    TextView feedItemTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (feedItemTitleTextView != null) {
                                        id = R.id.feedItemUnderImageHr;
                                        View feedItemUnderImageHr = ViewBindings.findChildViewById(rootView, id);
                                        if (feedItemUnderImageHr != null) {
                                            id = R.id.feedItemUserName;
                                            TextView feedItemUserName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (feedItemUserName != null) {
                                                return new FeedItemLayoutBinding(feedItemCardView, buttonComments, buttonLike, buttonShare, feedItemAvgElevation, feedItemAvgSpeed, feedItemCardView, feedItemDistance, feedItemImageView, feedItemTitleTextView, feedItemUnderImageHr, feedItemUserName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its package:type/name form so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }

    @Override
    public CardView getRoot() {
        return this.rootView;
    }

    private FeedItemLayoutBinding(CardView rootView, Button buttonComments, Button buttonLike, Button buttonShare, TextView feedItemAvgElevation, TextView feedItemAvgSpeed, CardView feedItemCardView, TextView feedItemDistance, ImageView feedItemImageView, TextView feedItemTitleTextView, View feedItemUnderImageHr, TextView feedItemUserName) {
        this.rootView = rootView;
        this.buttonComments = buttonComments;
        this.buttonLike = buttonLike;
        this.buttonShare = buttonShare;
        this.feedItemAvgElevation = feedItemAvgElevation;
        this.feedItemAvgSpeed = feedItemAvgSpeed;
        this.feedItemCardView = feedItemCardView;
        this.feedItemDistance = feedItemDistance;
        this.feedItemImageView = feedItemImageView;
        this.feedItemTitleTextView = feedItemTitleTextView;
        this.feedItemUnderImageHr = feedItemUnderImageHr;
        this.feedItemUserName = feedItemUserName;
    }

    @NonNull
    public static FeedItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
