/*
 * Grid adapter with one cell per raw video id, loading a preview of each resource with Glide
 * through an android.resource URI. Count, item and id all come straight from the position, and
 * each cell's two image views are resized to a fixed share of the screen.
 */
package com.talnevio.edgeborderlightingwaves;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Video_adapter extends BaseAdapter {

    private Cursor curs;
    LayoutInflater inflater = null;
    private String pk;
    private int[] videoIds;
    private String[] title2;
    private String[] title3;
    private String[] title4;
    private int[] image;
    String fold_path;
    private Context mContext;
    ArrayList<String> myDATA;


    public Video_adapter(Context mContext, int[] videoIds){
        super();
        this.mContext = mContext;
        this.videoIds = videoIds;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return videoIds.length;
    }

    /**
     * Returns the position itself rather than the resource id; callers index videoIds with it.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Recycled cells keep their inflated layout; only new cells are inflated, with no parent.
        if(convertView == null) {
            vi = inflater.inflate(R.layout.adapter_videos,null);
        }

        // Holding view in the current group of images
        ImageView thumbnail = vi.findViewById(R.id.myimg);
        ImageView thumbnail2 = vi.findViewById(R.id.myimg2);

        // On a 720x1280 screen each image becomes 720*524/1080 = 349 by 1280*654/1920 = 436
        // pixels, centered in its parent.
        setRelativeUI(thumbnail, 524, 654);
        setRelativeUI(thumbnail2, 524, 654);

        Glide
                .with(mContext)
                .load("android.resource://" + mContext.getPackageName() + "/" + videoIds[position])
                .into(thumbnail);

        return vi;

    }


    /**
     * Sizes are given against a 1080x1920 reference and scaled to the real screen; multiplying
     * first means integer division truncates only once.
     */
    public void setRelativeUI(View mView,int width,int height){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels*width/1080,mContext.getResources().getDisplayMetrics().heightPixels*height/1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mView.setLayoutParams(layoutParams);
    }

}
