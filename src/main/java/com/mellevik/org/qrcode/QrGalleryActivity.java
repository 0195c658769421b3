/*
 * Lists images from MediaStore's external image table, newest first, in a three-column
 * RecyclerView. onCreate builds the grid and calls requestGallery; getData then runs either at
 * once (posted to the main looper) or later from onRequestPermissionsResult once storage access is
 * granted. getData fills the shared photos list, the inner adapter binds that same list, and each
 * cell's thumbnail comes from loadImage. The header's home view closes the activity without a
 * result.
 */
package com.mellevik.org.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.model.ImageData;
import com.mellevik.org.utils.ItemDecorationAlbumColumns;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists device images newest first, leaving out paths under Mellevik/profilepics/. A tap returns the
 * image path to the caller as extra "path" with RESULT_OK.
 */
public class QrGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by getData and given by reference to the adapter, so both read the same list. Each
     * entry has a non-null file path and starts unselected.
     */
    private ArrayList<ImageData> photos = new ArrayList<>();
    private Context mContext;
    public Typeface mRegular;
    private RecyclerView imageGrid;
    private LinearLayout ll_header;


    private String searchParams;
    private PhotoGalleryAdpater adapter;
    private TextView tv_empty;
    private LinearLayout ll_home;

    /**
     * Passed to requestPermissions; onRequestPermissionsResult only loads images when the callback
     * carries this same code.
     */
    private final static int REQUEST_GALLERY_PERMISSION = 5;
    /**
     * Both permissions are requested together, and requestGallery treats a missing grant of either
     * one as needing a request.
     */
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_photogallery);
        try {
            mContext = this;
            imageGrid = findViewById(R.id.photogallery_gridview);
            ll_header = findViewById(R.id.ll_header);
            ll_header.setVisibility(View.VISIBLE);
            ll_home = findViewById(R.id.ll_home);
            tv_empty = findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);
            ll_home.setOnClickListener((view) -> {
                finish();
            });

            // The column count 3 is given to both the layout manager and the spacing decoration,
            // so change the two together.
            GridLayoutManager lLayout = new GridLayoutManager(mContext, 3);
            imageGrid.setLayoutManager(lLayout);
            imageGrid.setHasFixedSize(false);
            int spacing = getResources().getDimensionPixelSize(R.dimen.layout_3dp);
            imageGrid.addItemDecoration(new ItemDecorationAlbumColumns(spacing, 3));

            // requestGallery returns true when it had to ask for permission, and loading then
            // waits for onRequestPermissionsResult. When both permissions are already granted, the
            // load is posted to this thread's looper, so it runs after onCreate returns instead of
            // inside it.
            if(!requestGallery()){
                new Handler().post(() -> {
                    getData();
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getData() {
        try {
            // In SQL LIKE, % matches any run of characters, so any DATA path containing
            // Mellevik/profilepics/ is excluded.
            searchParams = MediaStore.Images.ImageColumns.DATA + " NOT LIKE '%Mellevik/profilepics/%' ";
            // loadInBackground is called directly, so the query runs synchronously on the calling
            // thread, which is the main thread for both callers here.
            Cursor imageCursor = new CursorLoader(mContext,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, // no projection: need all columns
                    searchParams, // skip the app's own profile pictures
                    null, // no selection arguments
                    MediaStore.Images.Media.DATE_MODIFIED + " desc")
                    .loadInBackground();
            if (imageCursor != null) {
                try {
                imageCursor.moveToFirst();
                do {
                    final ImageData img = new ImageData();
                    imageCursor.getInt(imageCursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    String pathfull = imageCursor.getString(imageCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows whose DATA column is null are skipped, so photos can hold fewer entries
                    // than the cursor has rows. Each kept image starts unselected with selected
                    // position -1.
                    if (pathfull != null) {
                        img.setPath(pathfull);
                        img.setSelected(false);
                        img.setSelectedpos(-1);
                        photos.add(img);
                    }
                } while (imageCursor.moveToNext());
                } finally {
                    // Closed in finally so the cursor is released even if a column read throws
                    // part way through.
                    imageCursor.close();
                }
            }

            // The adapter is only attached when at least one image was found; with none, the grid
            // has no adapter and shows nothing.
            if (photos != null && !photos.isEmpty()) {
                adapter = new PhotoGalleryAdpater(mContext, photos);
                imageGrid.setAdapter(adapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Binds ImageData entries to item_photoitem cells. It keeps the list it is given, not a copy,
     * so each bind reads the current contents of photos.
     */
    public class PhotoGalleryAdpater extends RecyclerView.Adapter<PhotoGalleryAdpater.ViewHolder> {
        Context context;
        ArrayList<ImageData> photos;

        public PhotoGalleryAdpater(Context context, ArrayList<ImageData> photos) {
            this.context = context;
            this.photos = photos;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_folder;
            ImageView pic;
            LinearLayout frame;
            TextView count;
            FrameLayout frame_parent, frame_folder;

            public ViewHolder(View view) {
                super(view);
                iv_folder = (ImageView) view.findViewById(R.id.imageView2);
                pic = (ImageView) view.findViewById(R.id.imageView1);
                frame = (LinearLayout) view.findViewById(R.id.frame);
                count = (TextView) view.findViewById(R.id.textView1);
                frame_parent = (FrameLayout) view.findViewById(R.id.frame_parent);
                frame_folder = (FrameLayout) view.findViewById(R.id.frame_folder);

            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {

                // Holders are recycled, so the folder frame and image are reset to hidden before
                // this item's state is applied; otherwise a reused cell could keep the previous
                // item's visibility.
                holder.frame_folder.setVisibility(View.GONE);
                holder.pic.setVisibility(View.GONE);
                ImageData imageData = photos.get(position);
                if (imageData != null) {
                    // A selected item shows its selected position in the badge, for example
                    // selectedpos 2 shows "2". Because getData stores every image unselected, the
                    // badge stays hidden for the images loaded here.
                    if (imageData.isSelected()) {
                        holder.count.setVisibility(View.VISIBLE);
                        holder.frame.setVisibility(View.VISIBLE);
                        holder.count.setText("" + imageData.getSelectedpos());
                    } else {
                        holder.count.setVisibility(View.GONE);
                        holder.frame.setVisibility(View.GONE);
                    }

                    holder.pic.setVisibility(View.VISIBLE);
                    loadImage(imageData.getPath(), holder.pic);
                }


                // The position is read at click time with getAdapterPosition instead of using the
                // bound position, so the returned path matches the item currently in this holder
                // even if the list has shifted.
                holder.frame_parent.setOnClickListener(view -> {
                    int pos = holder.getAdapterPosition();
                    ImageData d = photos.get(pos);

                    Intent in = new Intent();
                    in.putExtra("path", d.getPath());
                    setResult(RESULT_OK, in);
                    finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_photoitem, null);
            return new ViewHolder(itemLayoutView);
        }


    }


    /**
     * Null or empty paths are skipped and the view is left as it was. Otherwise Glide decodes a
     * 200 by 200 center-cropped thumbnail, bypasses the memory cache, lets the automatic disk
     * strategy decide what to keep, and shows image_error if the file cannot be loaded.
     */
    private void loadImage(String pathname, ImageView imageView) {
        if(pathname!=null && !TextUtils.isEmpty(pathname)) {
            GlideApp.with(mContext).load(new File(pathname)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).override(200, 200).centerCrop().error(R.drawable.image_error).into(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }




    /**
     * Returns true when either storage permission is missing and a request has been issued,
     * meaning the caller must wait for onRequestPermissionsResult. Returns false when both are
     * granted and images can load now.
     */
    private boolean requestGallery() {
        // Check if the storage permissions have been granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The same request is made whether or not a rationale is suggested, so no
                // explanation appears before the system dialog.
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_GALLERY,
                        REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_GALLERY,
                        REQUEST_GALLERY_PERMISSION);
            }

            return true;
        }

        return  false;

    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Make sure it's our original gallery request
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            // If Util.verifyPermissions accepts the results, images load as in onCreate, posted to
            // the main looper. Otherwise the call goes to super, getData is never called, and the
            // grid stays empty.
            if (Util.verifyPermissions(grantResults)) {
                new Handler().post(() -> {
                    getData();
                });
            } else {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }




}
