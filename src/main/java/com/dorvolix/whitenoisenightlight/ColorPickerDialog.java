/*
 * Has no fields or dialog logic, only the nested one-method callback interface.
 */
package com.dorvolix.whitenoisenightlight;

/**
 * Holds the listener that receives a picked colour; MainActivity implements it.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
