/*
 * Wraps the game screen's inflated layout so callers reach each button, text display, the GL
 * surface and the mini map through typed fields instead of repeated id lookups. Both inflate
 * overloads inflate the game layout, optionally attach it to a parent, and pass the tree to bind.
 * bind looks up all fifteen child views by id in a fixed order and either builds the object or
 * throws. Every field is final and set once in the private constructor, so a built instance never
 * holds a null view.
 */
package com.cymerio.racer.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cymerio.racer.R;
import com.cymerio.racer.ui.MiniMapView;

public final class ActivityGameBinding implements ViewBinding {
    /**
     * Top of the inflated tree. bind casts its argument to FrameLayout, so the layout's outermost
     * element must be a FrameLayout or bind fails with ClassCastException.
     */
    private final FrameLayout rootView;

    public final TextView boost;
    public final Button boostButton;
    public final Button brake;
    public final TextView event;
    public final GLSurfaceView gameSurface;
    public final Button gas;
    public final Button left;
    public final MiniMapView miniMap;
    public final TextView progress;
    public final Button right;
    public final TextView rival;

    public final TextView score;

    public final TextView speed;
    public final TextView storyBriefing;

    public final TextView storyTitle;

    /**
     * Private, so instances only come from bind, which has already checked every view for null
     * before calling here.
     */
    private ActivityGameBinding(
            FrameLayout rootView, TextView boost, Button boostButton, Button brake,
            TextView event, GLSurfaceView gameSurface, Button gas, Button left,
            MiniMapView miniMap, TextView progress, Button right, TextView rival,
            TextView score, TextView speed, TextView storyBriefing, TextView storyTitle) {
        this.rootView = rootView;
        this.boost = boost;
        this.boostButton = boostButton;
        this.brake = brake;
        this.event = event;
        this.gameSurface = gameSurface;
        this.gas = gas;
        this.left = left;
        this.miniMap = miniMap;
        this.progress = progress;
        this.right = right;
        this.rival = rival;
        this.score = score;
        this.speed = speed;
        this.storyBriefing = storyBriefing;
        this.storyTitle = storyTitle;
    }

    /**
     * Returns the same FrameLayout that was handed to bind, not a copy or a child.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout parameters from a
     * container.
     */
    public static ActivityGameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGameBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflation is done with attachToRoot false and the view is attached by hand below,
        // because attaching during inflation would make inflate return the parent instead of the
        // layout root that bind must search.
        View root = inflater.inflate(R.layout.activity_game, parent, false);
        // parent must be non-null whenever attachToParent is true, otherwise the addView call
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGameBinding bind(View rootView) {
        // Holds the id currently being looked up, so after a failed lookup it still names the
        // first missing view for the error message.
        int id;
        id = R.id.boost;
        // A null result skips every later lookup and drops straight to the throw at the end;
        // lookups run in this fixed order.
        TextView boost = ViewBindings.findChildViewById(rootView, id);
        if (boost != null) {
            id = R.id.boostButton;
            Button boostButton = ViewBindings.findChildViewById(rootView, id);
            if (boostButton != null) {
                id = R.id.brake;
                Button brake = ViewBindings.findChildViewById(rootView, id);
                if (brake != null) {
                    id = R.id.event;
                    TextView event = ViewBindings.findChildViewById(rootView, id);
                    if (event != null) {
                        id = R.id.gameSurface;
                        GLSurfaceView gameSurface = ViewBindings.findChildViewById(rootView, id);
                        if (gameSurface != null) {
                            id = R.id.gas;
                            Button gas = ViewBindings.findChildViewById(rootView, id);
                            if (gas != null) {
                                id = R.id.left;
                                Button left = ViewBindings.findChildViewById(rootView, id);
                                if (left != null) {
                                    id = R.id.miniMap;
                                    MiniMapView miniMap = ViewBindings.findChildViewById(rootView, id);
                                    if (miniMap != null) {
                                        id = R.id.progress;
                                        TextView progress = ViewBindings.findChildViewById(rootView, id);
                                        if (progress != null) {
                                            id = R.id.right;
                                            Button right = ViewBindings.findChildViewById(rootView, id);
                                            if (right != null) {
                                                id = R.id.rival;
                                                TextView rival = ViewBindings.findChildViewById(rootView, id);
                                                if (rival != null) {
                                                    id = R.id.score;
                                                    TextView score = ViewBindings.findChildViewById(rootView, id);
                                                    if (score != null) {
                                                        id = R.id.speed;
                                                        TextView speed = ViewBindings.findChildViewById(rootView, id);
                                                        if (speed != null) {
                                                            id = R.id.storyBriefing;
                                                            TextView storyBriefing = ViewBindings.findChildViewById(rootView, id);
                                                            if (storyBriefing != null) {
                                                                id = R.id.storyTitle;
                                                                TextView storyTitle = ViewBindings.findChildViewById(rootView, id);
                                                                if (storyTitle != null) {
                                                                    // Reached only when all fifteen lookups returned a
                                                                    // view; the cast relies on the root being a
                                                                    // FrameLayout.
                                                                    return new ActivityGameBinding((FrameLayout) rootView, boost, boostButton, brake, event, gameSurface, gas, left, miniMap, progress, right, rival, score, speed, storyBriefing, storyTitle);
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
                        }
                    }
                }
            }
        }
        // Example: if the layout has every view up to gameSurface but no gas, the chain stops at
        // the gas lookup with id still set to R.id.gas, so the message names the gas resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
