/*
 * Adapts a list of animation drawables to grid cells. Each bound cell shows its drawable and
 * starts it, and the cell at the marked position is put in the selected state for the layout to
 * style. The list is kept as passed, not copied.
 */
package com.quavidex.naantelight.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavidex.naantelight.R;

import java.util.List;

/**
 * A grid of effect previews, each cell running its animation; the chosen cell is marked.
 */
public class ColorfulAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<AnimationDrawable> mAnims;
    /**
     * -1 marks no cell, since no position equals it.
     */
    private int mPosition = -1;

    public ColorfulAdapter(Context context, List<AnimationDrawable> anims) {
        mInflater = LayoutInflater.from(context);
        mAnims = anims;
    }

    /** Marks the chosen cell; -1 marks none. */
    public void setColorfulPosition(int position) {
        mPosition = position;
        // Redraws all cells, so the old mark is cleared and the new one is set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAnims.size();
    }

    @Override
    public AnimationDrawable getItem(int position) {
        return mAnims.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mode_grid, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.img_mode);
        AnimationDrawable anim = getItem(position);
        image.setImageDrawable(anim);
        // Started on every bind, so a recycled cell animates its new drawable.
        anim.start();
        // Set on every bind, because a recycled view may still carry another cell's selected
        // state.
        convertView.setSelected(position == mPosition);
        return convertView;
    }
}
