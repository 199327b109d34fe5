/*
 * Wraps the feed screen's layout in typed references to its root and three child views. Both
 * inflate methods end in bind, which casts the root to ConstraintLayout before any lookup. It then
 * requires feed_list, recycler_view and swipe_refresh_layout in that order and passes them to the
 * private constructor. A missing view raises a NullPointerException naming it.
 */
package ru.velmemex.zdrava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.velmemex.zdrava.R;

public final class FragmentFeedBinding implements ViewBinding {
    public final ConstraintLayout container;
    public final RecyclerView feedList;
    /**
     * Same object as container, since bind passes the cast root for both.
     */
    private final ConstraintLayout rootView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;

    public static FragmentFeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFeedBinding bind(@NonNull View rootView) {
        // The cast runs first, so a root of another type fails with ClassCastException before any
        // child is looked up.
        ConstraintLayout container = (ConstraintLayout) rootView;
        int id = R.id.feed_list;
        RecyclerView feedList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (feedList != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = R.id.swipe_refresh_layout;
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
                if (swipeRefreshLayout != null) {
                    return new FragmentFeedBinding(container, container, feedList, recyclerView, swipeRefreshLayout);
                }
            }
        }
        // id holds the last id tried; for example, with feed_list present but recycler_view
        // absent, the message names recycler_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private FragmentFeedBinding(ConstraintLayout rootView, ConstraintLayout container, RecyclerView feedList, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.container = container;
        this.feedList = feedList;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @NonNull
    public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
