package com.quavidex.naantelight.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import java.util.List;

/**
 * The cool (horse-race) effects' grid, marked and animated as ColorfulAdapter does.
 */
public class HorseAdapter extends ColorfulAdapter {
    public HorseAdapter(Context context, List<AnimationDrawable> anims) {
        super(context, anims);
    }
}
