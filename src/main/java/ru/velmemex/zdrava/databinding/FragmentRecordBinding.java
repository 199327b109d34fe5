/*
 * Gives the recording screen typed access to its map, distance and speed readouts, and four
 * buttons. Callers inflate through either inflate method or pass an existing view to bind. bind
 * looks up eight children by id in a fixed order and builds an immutable instance only when every
 * one is present. The first missing child ends the chain with a NullPointerException that names
 * its resource id. The root is cast to LinearLayout only after all lookups pass.
 */
package ru.velmemex.zdrava.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.osmdroid.views.MapView;

import ru.velmemex.zdrava.R;

public final class FragmentRecordBinding implements ViewBinding {
    public final MaterialButton buttonActivityType;
    public final MaterialButton buttonRoutes;
    public final TextView distanceTextView;
    public final FrameLayout mapContainer;
    public final MapView mapView;
    private final LinearLayout rootView;
    public final TextView speedTextView;
    public final MaterialButton startButton;
    public final MaterialButton stopButton;

    /**
     * parent only supplies layout params during inflation; the root is attached by addView when
     * attachToParent is true, so the returned binding is always for the inflated root, never for
     * parent.
     */
    public static FragmentRecordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecordBinding bind(@NonNull View rootView) {
        // Each branch reassigns id before its lookup; if, say, speedTextView is absent, id still
        // holds R.id.speedTextView when control falls through to the error.
        int id = R.id.buttonActivityType;
        MaterialButton buttonActivityType = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (buttonActivityType != null) {
            id = R.id.buttonRoutes;
            MaterialButton buttonRoutes = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonRoutes != null) {
                id = R.id.distanceTextView;
                TextView distanceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (distanceTextView != null) {
                    id = R.id.mapContainer;
                    FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                    if (mapContainer != null) {
                        id = R.id.mapView;
                        MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
                        if (mapView != null) {
                            id = R.id.speedTextView;
                            TextView speedTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (speedTextView != null) {
                                id = R.id.start_button;
                                MaterialButton startButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                if (startButton != null) {
                                    id = R.id.stop_button;
                                    MaterialButton stopButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                    if (stopButton != null) {
                                        // Casting here, after all eight lookups, means a missing
                                        // child is reported before a wrong root type; a root that
                                        // is not a LinearLayout throws ClassCastException at this
                                        // point.
                                        return new FragmentRecordBinding((LinearLayout) rootView, buttonActivityType, buttonRoutes, distanceTextView, mapContainer, mapView, speedTextView, startButton, stopButton);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full package:type/name string for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private FragmentRecordBinding(LinearLayout rootView, MaterialButton buttonActivityType, MaterialButton buttonRoutes, TextView distanceTextView, FrameLayout mapContainer, MapView mapView, TextView speedTextView, MaterialButton startButton, MaterialButton stopButton) {
        this.rootView = rootView;
        this.buttonActivityType = buttonActivityType;
        this.buttonRoutes = buttonRoutes;
        this.distanceTextView = distanceTextView;
        this.mapContainer = mapContainer;
        this.mapView = mapView;
        this.speedTextView = speedTextView;
        this.startButton = startButton;
        this.stopButton = stopButton;
    }

    @NonNull
    public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
