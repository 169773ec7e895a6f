/*
 * Adds a drawing layer that can be turned on and off over a mirroring fragment. When the options
 * menu is built, the menu_sketch item is hidden if the listener reports sketching disabled.
 * Otherwise a click on its action view flips between showSketch and hideSketch. The sketchView
 * field is the only toggle state: non-null means the layer is attached, and isSketchShowing reads
 * it. The optional listener hears each created layer and each close.
 */
package com.teltetix.ezdisplay.activity;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teltetix.ezdisplay.view.SketchView;
import com.optoma.hdcastpro.R;

/**
 * A mirroring screen with a sketch layer: the action view of the menu_sketch item shows or hides a
 * SketchView over the page. The fragment's root view must be a ViewGroup (the layer is added last,
 * on top of the other children).
 */
public abstract class SketchFragment extends WifiDisplayFragment {

    public interface SketchListener {
        void onSketchViewCreated(SketchView sketchView);
        void onSketchClosed();
        boolean isSketchEnabled();
    }

    private SketchListener sketchListener;
    private SketchView sketchView;

    public void setSketchListener(SketchListener sketchListener) {
        this.sketchListener = sketchListener;
    }

    public boolean isSketchShowing() {
        return sketchView != null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A menu without menu_sketch gets no click handler, so the layer cannot be shown from that
        // menu.
        MenuItem item = menu.findItem(R.id.menu_sketch);
        if (item == null) {
            return;
        }
        // A null listener counts as enabled; only an explicit false from isSketchEnabled hides the
        // item.
        if (sketchListener != null && !sketchListener.isSketchEnabled()) {
            item.setVisible(false);
            return;
        }
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSketchShowing()) {
                    hideSketch();
                } else {
                    showSketch();
                }
            }
        });
    }

    private void showSketch() {
        // getView is null before onCreateView or after the view is destroyed; then nothing is
        // added and sketchView stays null, so the next tap tries again.
        ViewGroup root = (ViewGroup) getView();
        if (root == null) {
            return;
        }
        // Each show builds a fresh SketchView, so strokes drawn before the last hide are not
        // brought back.
        sketchView = new SketchView(getActivity());
        root.addView(sketchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (sketchListener != null) {
            sketchListener.onSketchViewCreated(sketchView);
        }
    }

    private void hideSketch() {
        ViewGroup root = (ViewGroup) getView();
        if (root != null) {
            root.removeView(sketchView);
        }
        // sketchView is cleared even when the root is gone, so isSketchShowing stays in step with
        // the toggle.
        sketchView = null;
        if (sketchListener != null) {
            sketchListener.onSketchClosed();
        }
    }
}
