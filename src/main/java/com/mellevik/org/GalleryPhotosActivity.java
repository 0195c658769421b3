/*
 * Lists image files from the device's MediaStore, either for one bucket or for all of them, newest
 * modified first, and shows them as a three-column grid. loadPhotos fills the photos list once in
 * onCreate, before the empty text and the adapter read it. PhotoAdapter binds each entry to a
 * 200-pixel Glide thumbnail. A tap sets that file's path as the result and closes the screen.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellevik.org.model.ImageData;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of one gallery folder ("bucketName"; "All Pictures" lists every folder), newest
 * first, as a grid. A tap returns the picture's file as "path" with RESULT_OK, which
 * GalleryFoldersActivity passes on to its own caller.
 */
public class GalleryPhotosActivity extends AppCompatActivity {

    /**
     * Compared ignoring case; this name lists images from every bucket, and so does a missing
     * extra.
     */
    private static final String ALL_PICTURES = "All Pictures";
    private Context mContext;
    private String bucketName;
    /**
     * Filled only by loadPhotos; the adapter reads it by position for the count, each bind and
     * each click.
     */
    private final ArrayList<ImageData> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_photogallery);
        try {
            mContext = this;
            bucketName = getIntent().getStringExtra("bucketName");
            findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_home).setOnClickListener(v -> finish());
            RecyclerView imageGrid = findViewById(R.id.photogallery_gridview);
            imageGrid.setLayoutManager(new GridLayoutManager(mContext, 3));
            loadPhotos();
            TextView tv_empty = findViewById(R.id.tv_empty);
            tv_empty.setTypeface(Util.getRegular(mContext));
            // Evaluated after loadPhotos, so the empty text shows exactly when no path was
            // collected, including when the query failed.
            tv_empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
            imageGrid.setAdapter(new PhotoAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPhotos() {
        String selection = null;
        String[] args = null;
        // Without a bucket filter, selection and args stay null and the query returns every image.
        if (bucketName != null && !bucketName.equalsIgnoreCase(ALL_PICTURES)) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            args = new String[]{bucketName};
        }
        // DATA holds the file path that each entry keeps, and it is the only column read from the
        // rows.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor when done, and DATE_MODIFIED desc puts the newest
        // file first; a null cursor or an empty result leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, args, MediaStore.Images.Media.DATE_MODIFIED + " desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    String path = cursor.getString(dataColumn);
                    // Rows without a path are skipped, so binding never builds a File from null.
                    if (path != null) {
                        ImageData imageData = new ImageData();
                        imageData.setPath(path);
                        photos.add(imageData);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception part-way through keeps the entries added before it.
            e.printStackTrace();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_photoitem, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // The item layout also has folder and frame views; they are hidden on each bind so
            // that recycled cells show only the picture.
            holder.itemView.findViewById(R.id.frame_folder).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.frame).setVisibility(View.GONE);
            // Decoded at 200 by 200 pixels and cropped to fill the cell, so memory per cell does
            // not grow with the file's size.
            Glide.with(mContext).load(new File(photos.get(position).getPath())).override(200, 200).centerCrop().into(holder.pic);
            holder.itemView.findViewById(R.id.frame_parent).setOnClickListener(view -> {
                Intent intent = new Intent();
                // Reads the holder's position at click time rather than the bound position, so the
                // returned path belongs to the cell actually tapped.
                intent.putExtra("path", photos.get(holder.getAdapterPosition()).getPath());
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        class PhotoHolder extends RecyclerView.ViewHolder {
            private final ImageView pic;

            PhotoHolder(View itemView) {
                super(itemView);
                pic = itemView.findViewById(R.id.imageView1);
            }
        }
    }
}
