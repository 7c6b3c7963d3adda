package com.quavidex.naantelight.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import java.util.List;

/**
 * The strobe effects' grid, marked and animated as ColorfulAdapter does.
 */
public class StrobeAdapter extends ColorfulAdapter {
    public StrobeAdapter(Context context, List<AnimationDrawable> anims) {
        super(context, anims);
    }
}
