package com.ralvelor.nfcchameleon;

import android.view.View;

/**
 * Listener used to get a callback from the color picker(s) when the selected color changes.
 */
interface OnColorChangedListener {

    /**
     * Fired on lift over the ring band.
     */
    void onColorPicked(View v, int color);

    /**
     * Fired on each move over the ring.
     */
    void onColorChanged(View v, int color);
}
