/*
 * Shows a tilt editor over a bitmap and its mask. onCreateView builds a TiltView from the bitmaps
 * and settings set beforehand and centres it in the layout's container. The none, radial and
 * linear buttons set the TiltView controller's mode and move the highlight to the chosen button.
 * OK hands the controller's current settings to the listener's onApply, while Cancel and cancel()
 * call onCancel. Bitmaps and settings are read only in onCreateView, so setBitmaps and setSettings
 * must come before the view is created.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

public class TiltFragment extends Fragment {

    public Bitmap bitmap;
    public Bitmap maskBitmap;
    TiltSettings settings;

    TiltListener listener;

    View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * Filled in onCreateView in the order none, radial, linear; highlightMode picks an entry by
     * mode.index().
     */
    Button[] modeButtons = new Button[3];

    TiltView tiltView;

    /**
     * Relies on modeButtons being filled, so it only works after onCreateView.
     */
    private void highlightMode(TiltSettings.TiltMode mode) {

        for (Button btn : modeButtons) {
            btn.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }

        modeButtons[mode.index()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_tilt_art, container, false);


        // The TiltView gets the default display's full width and height.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        tiltView = new TiltView(getActivity(), bitmap, maskBitmap, display.getWidth(),
                display.getHeight(), settings);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        
        ViewGroup vgContainer = (FrameLayout)rootView.findViewById(R.id.tilt_view_container);

        vgContainer.addView(tiltView, layoutParams);

        Button btnNone = (Button) rootView.findViewById(R.id.tilt_button_none);
        btnNone.setOnClickListener(clickListener);
        Button btnRadial = (Button) rootView.findViewById(R.id.tilt_button_radial);
        btnRadial.setOnClickListener(clickListener);
        Button btnLinear = (Button) rootView.findViewById(R.id.tilt_button_linear);
        btnLinear.setOnClickListener(clickListener);

        modeButtons[0] = btnNone;
        modeButtons[1] = btnRadial;
        modeButtons[2] = btnLinear;

        // Given settings decide the first highlight; otherwise the controller's own settings do,
        // and if neither exists no button is marked.
        TiltSettings.TiltMode mode;
        if (settings != null) {
            mode = settings.mode;
            highlightMode(mode);
        } else if (tiltView != null
                && tiltView.controller != null
                && tiltView.controller.settings != null) {
            mode = tiltView.controller.settings.mode;
            highlightMode(mode);
        }

        rootView.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);

        return rootView;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // mode stays null for OK and Cancel, so only the three mode buttons change the
            // highlight.
            TiltSettings.TiltMode mode = null;
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.controller.setMode(TiltSettings.TiltMode.NONE);
                mode = TiltSettings.TiltMode.NONE;
            } else if (id == R.id.tilt_button_radial) {
                tiltView.controller.setMode(TiltSettings.TiltMode.RADIAL);
                mode = TiltSettings.TiltMode.RADIAL;
            } else if (id == R.id.tilt_button_linear) {
                tiltView.controller.setMode(TiltSettings.TiltMode.LINEAR);
                mode = TiltSettings.TiltMode.LINEAR;
            } else if (id == R.id.tilt_ok) {
                // Without a listener, OK and Cancel do nothing.
                if (listener != null) {
                    listener.onApply(tiltView.controller.settings);
                }
            } else if (id == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            if (mode != null) {
                highlightMode(mode);
            }
        }
    }

    public void setBitmaps(Bitmap bitmap, Bitmap maskBitmap) {
        this.bitmap = bitmap;
        this.maskBitmap = maskBitmap;
    }

    public void setSettings(TiltSettings settings) {
        this.settings = settings;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    public interface TiltListener {
        public void onApply(TiltSettings settings);

        public void onCancel();
    }

    /**
     * Lets code outside the fragment trigger the same onCancel call as the Cancel button.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

}
