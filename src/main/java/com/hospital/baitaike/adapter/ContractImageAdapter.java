/*
 * Displays a list of page bitmaps as a vertical stack of images, with one ImageView per page.
 * setData swaps the whole list and triggers a full rebind. onCreateViewHolder builds each row in
 * code, with no layout file. onBindViewHolder then puts the bitmap at that position into the row's
 * ImageView.
 */
package com.hospital.baitaike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rendered pages of a contract PDF, one full-width ImageView per page bitmap.
 */
public class ContractImageAdapter extends RecyclerView.Adapter<ContractImageAdapter.ViewHolder> {

    private final Context context;
    private List<Bitmap> data = new ArrayList<>();

    public ContractImageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Bitmap> data) {
        // The caller's list is kept by reference rather than copied. Later changes the caller
        // makes to it show up only after another notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Full width and wrap-content height, combined with adjustViewBounds, make each row's
        // height follow the bitmap's aspect ratio instead of stretching the page.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled holders simply receive the new position's bitmap, so no per-row state needs
        // resetting.
        holder.imageView.setImageBitmap(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
