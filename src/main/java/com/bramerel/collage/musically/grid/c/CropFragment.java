/*
 * Hosts a crop editor screen. The caller hands in a bitmap and a CropListener, and onStart builds
 * a CropView over that bitmap, centres it in the layout's container and wires the ratio and action
 * buttons to one shared click listener. The eleven ratio buttons switch the view's aspect mode and
 * highlight themselves. The ok and apply buttons report the selected rectangle through onApply,
 * and cancel goes to onCancel. setBitmap and setListener must be called before onStart, because
 * onStart passes the bitmap on and the clicks call the listener.
 */
package com.bramerel.collage.musically.grid.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

public class CropFragment extends Fragment {

    /**
     * Created in onStart and kept across later onStart calls while it still sits in the crop
     * container.
     */
    CropView cropView;
    Bitmap bitmap;
    boolean ready = false;
    String outputPath;
    String sourcePath;
    CropListener listener;
    Activity activity;
    /**
     * Indexed by crop mode: buttons[i] selects mode i, so the array matches the range
     * CropView.setMode accepts, 0 to 10.
     */
    Button[] buttons;
    /**
     * One instance serves every button; it forwards to myClickHandler, which tells the buttons
     * apart by view id.
     */
    View.OnClickListener clickListener = new ButtonClickListener();
    Context context;

    /**
     * ready is set in onStart(). Before that, cancel and apply do nothing, although cancelCrop calls
     * the listener regardless.
     */
    private void cancelIfReady() {
        if (ready) {
            listener.onCancel();
        }
    }

    private void applyCrop() {
        if (ready) {
            // The coordinates come from the CropView getters, so they are in bitmap pixels (screen
            // position minus inset, divided by the view's scale, times its sample factor) and
            // never negative.
            listener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Must be set before onStart() runs, because the bitmap is handed to the CropView there.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(CropListener cropListener) {
        this.listener = cropListener;
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    public void cancelCrop() {
        listener.onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started again after the app returns from the background, the crop view already stands in
        // the container with its selection and mode.
        if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container)) {
            return;
        }
        sourcePath = null;
        outputPath = null;
        ready = true;
        // sourcePath is null, so the view relies on the passed bitmap, and the sample factor 1
        // keeps the reported coordinates in that bitmap's own pixels; the screen size decides the
        // view's margin, handle sizes and image scale.
        cropView = new CropView(context,
                sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);

        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        // WRAP_CONTENT lets CropView.onMeasure size the view to the scaled bitmap plus its margin,
        // and the two centre rules place it in the middle of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);

        // set button listener
        buttons = new Button[11];
        buttons[0] = (Button)getView().findViewById(R.id.button1);
        buttons[1] = (Button)getView().findViewById(R.id.button2);
        buttons[2] = (Button)getView().findViewById(R.id.button3);
        buttons[3] = (Button)getView().findViewById(R.id.button4);
        buttons[4] = (Button)getView().findViewById(R.id.button5);
        buttons[5] = (Button)getView().findViewById(R.id.button6);
        buttons[6] = (Button)getView().findViewById(R.id.button7);
        buttons[7] = (Button)getView().findViewById(R.id.button8);
        buttons[8] = (Button)getView().findViewById(R.id.button9);
        buttons[9] = (Button)getView().findViewById(R.id.button10);
        buttons[10] = (Button)getView().findViewById(R.id.button11);
        // The layout must contain all eleven ratio buttons; a missing id would leave a null entry
        // here and throw a NullPointerException.
        for (Button b : buttons) {
            b.setOnClickListener(clickListener);
        }
        Button checkButton = (Button) getView().findViewById(R.id.button_ok);
        checkButton.setOnClickListener(clickListener);
        View applyButton = getView().findViewById(R.id.button_apply_action);
        applyButton.setOnClickListener(clickListener);
        View cancelButton = getView().findViewById(R.id.button_cancel_action);
        cancelButton.setOnClickListener(clickListener);

        // by default select free-form ratio
        selectButton(0);
        cropView.setMode(0);
    }

    /**
     * Resets all buttons to the plain border and dimmed text, then marks only buttons[id]; id must
     * be 0 to 10 or the array access throws.
     */
    void selectButton(int id) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[id].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[id].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Button n sets mode n-1 and highlights the same index, so the button state and the view's
     * mode stay in step; for example button4 sets mode 3, a 1:2 ratio. Ids not listed here do
     * nothing.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            selectButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            selectButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            selectButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            selectButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            selectButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            selectButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            selectButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            selectButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            selectButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            selectButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            selectButton(10);
        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            applyCrop();
        } else if (id == R.id.button_cancel_action) {
            cancelIfReady();
        }

    }

    /**
     * onApply receives left, top, right and bottom in bitmap pixels, each clamped at zero.
     */
    public interface CropListener {
        public void onCancel();

        public void onApply(int left, int top, int right,
                            int bottom);
    }

}
