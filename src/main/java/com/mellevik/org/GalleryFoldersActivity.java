/*
 * Shows the device's images grouped into albums in a two-column grid and hands a chosen album to
 * GalleryPhotosActivity. Storage permission is checked first: if it is already granted, getImages
 * and refreshAdapter run at once, otherwise the request is made and the same pair runs from
 * onRequestPermissionsResult once the grant is accepted. getImages queries MediaStore, counts
 * images per bucket while skipping some LetChat paths, orders the albums and fills imageDatas,
 * which refreshAdapter binds to GalleryFolderAdapter or replaces with the empty view. An album
 * tapped in the grid opens GalleryPhotosActivity with request code 11, and a successful result is
 * passed straight back to this screen's caller.
 */
package com.mellevik.org;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.model.ImageData;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.ItemDecorationAlbumColumns;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GalleryFoldersActivity extends AppCompatActivity implements View.OnClickListener , ExtrasKey
{
    private Context mcontext;
    private Typeface  msemibold, mRegular;
    private RecyclerView recyclerView;
    /**
     * Shown in place of the grid when no albums were found.
     */
    private TextView tv_empty;
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_galleryfolders);
        try
        {
            msemibold = Util.getSemiBold(this);
            mRegular = Util.getRegular(this);
            mcontext=GalleryFoldersActivity.this;

            Util.setLocale(this);

            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init()
    {
        try
        {
            final TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mcontext,R.string.gallery));
            tv_title.setTypeface(msemibold);

            recyclerView = (RecyclerView) findViewById(R.id.rv_gallery);
            // Two columns; the same count is passed to ItemDecorationAlbumColumns below, together
            // with the layout_3dp spacing.
            final GridLayoutManager lLayout = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(lLayout);
            recyclerView.setHasFixedSize(true);

            recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.layout_3dp), 2));

            tv_empty = (TextView) findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);

            findViewById(R.id.ll_home).setOnClickListener(this);
            // requestGallery returns false only when both permissions are already held; otherwise
            // loading waits for onRequestPermissionsResult.
            if(!requestGallery())
            {
                getImages();
                refreshAdapter();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshAdapter()
    {
        // With a null or empty list the grid is hidden and tv_empty shown; otherwise a new adapter
        // is built on each call instead of updating the old one.
        if(null != imageDatas && !imageDatas.isEmpty())
        {
            GalleryFolderAdapter adapter = new GalleryFolderAdapter(this, imageDatas);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the one used when an album is opened; a RESULT_OK carrying data is forwarded
        // unchanged to this screen's caller and the screen closes, while any other result keeps
        // the album list open.
        if(requestCode == 11)
        {
            if(resultCode == Activity.RESULT_OK && null != data)
            {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Rebuilt from scratch on every getImages call and read by refreshAdapter.
     */
    private ArrayList<ImageData> imageDatas;
    private ArrayList<ImageData> getImages()
    {
        try
        {
            imageDatas = new ArrayList<>();

            // Keyed by bucket name: image count, _ID of the cover image and file path of the cover
            // image; albumData collects the distinct bucket names.
            HashMap<String,Integer> albumSet = new HashMap<>();
            HashMap<String,Integer> albumCover = new HashMap<>();
            HashMap<String,String>  albumPath = new HashMap<>();
            // Path of the last accepted row overall, used as the cover of the All Pictures entry.
            String moreAlbumPath = "";
            HashSet<String> albumData = new HashSet<>();

            String[] projections = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Ascending by modification time, so the last row seen for a bucket is its most
            // recently modified image and its later writes to albumCover and albumPath win.
            // Example: rows of one bucket modified at 10, 20 and 30 leave that bucket's cover set
            // from the row at 30.
            final String orderBy = MediaStore.Images.Media.DATE_MODIFIED+" asc";
            Cursor cursor = getContentResolver().query(images, projections, null, null, orderBy);

            String bucketName,path; int picsCount = 0;
            try
            {
                if(null != cursor)
                {
                    int cnt = cursor.getCount();
                    // Takes the cursor's full row count, including rows the filter below skips,
                    // and becomes the All Pictures total.
                    picsCount = cnt;
                    if(cursor.moveToFirst())
                    {
                        int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        // dateColumn indexes _ID and timeTakenColumn indexes DATA, the file path.
                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int timeTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        do
                        {
                            bucketName = cursor.getString(bucketColumn);
                            path = cursor.getString(timeTakenColumn);
                            // Rows with no bucket or path, or whose path lies in one of the three
                            // LetChat folders listed, are left out of every album and of
                            // moreAlbumPath.
                            if(null != bucketName && null != path && !path.contains("/LetChat/profilepics") && !path.contains("/LetChat/gifimages") && !path.contains("/LetChat/Media/Gif"))
                            {
                                albumData.add(bucketName);
                                moreAlbumPath = path;
                                albumPath.put(bucketName,path);
                                // Both branches set the cover to this row's _ID; only the count
                                // update differs.
                                if(albumSet.containsKey(bucketName))
                                {
                                    albumSet.put(bucketName,albumSet.get(bucketName) + 1);
                                    albumCover.put(bucketName,cursor.getInt(dateColumn));
                                }
                                else
                                {
                                    albumSet.put(bucketName,1);
                                    albumCover.put(bucketName,cursor.getInt(dateColumn));
                                }
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closed in finally so the cursor is released even when reading a row throws.
                if(null != cursor && !cursor.isClosed())
                    cursor.close();
            }

            List<String> sortedAlbumName = new ArrayList<>();
            // These names, when present, lead the list in this fixed order; every other album
            // follows, sorted ignoring case.
            String[] improtantFolders  = {"Camera","All Pictures","LetChat","WhatsApp","WhatsApp Images"};

            List<String> allAlbums = new ArrayList<>(albumData);

            for(int i=0; i<5; i++)
            {
                String importantAlbumName =  improtantFolders[i];
                if(allAlbums.contains(importantAlbumName))
                {
                    sortedAlbumName.add(importantAlbumName);
                    allAlbums.remove(importantAlbumName);
                }
            }


            Collections.sort(allAlbums,new SortIgnoreCase());
            sortedAlbumName.addAll(allAlbums);

            try
            {
                // Puts All Pictures second. On an empty list add(1, ...) throws
                // IndexOutOfBoundsException, which is caught, so the list stays empty and
                // refreshAdapter shows the empty view. Example: Camera, Screenshots and alpha
                // order as Camera, alpha, Screenshots and become Camera, All Pictures, alpha,
                // Screenshots.
                if( !sortedAlbumName.contains("All Pictures") ) sortedAlbumName.add(1,"All Pictures");
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            int albumLen = sortedAlbumName.size();
            for(int i=0; i<albumLen; i++)
            {
                String bckName = "";
                int picsCnt = 0;
                int photoId = 0;

                String albName = sortedAlbumName.get(i);

                // Position 1 is built from the totals rather than from a bucket: picsCount, the
                // newest accepted path and photo id 0; every other position looks its name up in
                // the three maps.
                if(i == 1)
                {
                    bckName = "All Pictures";
                    picsCnt = picsCount;
                    path = moreAlbumPath;
                    imageDatas.add(new ImageData(photoId, picsCnt, bckName, path));
                }
                else
                {
                    picsCnt = albumSet.get(albName);
                    photoId = albumCover.get(albName);
                    path = albumPath.get(albName);
                    imageDatas.add(new ImageData(photoId, picsCnt,albName, path));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returned even after an exception, holding whatever entries were added before it.
        return imageDatas;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_home:
                finish();
                break;
        }
    }

    private final static int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * Returns true when a permission request was launched and false when read and write are both
     * already granted; both branches make the same request with code 5.
     */
    private boolean requestGallery()
    {
        int gallery = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (gallery != PackageManager.PERMISSION_GRANTED || write != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            else
            {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_GALLERY_PERMISSION)
        {
            // Images load only when Util.verifyPermissions accepts the grant results for this
            // request code.
            if (Util.verifyPermissions(grantResults))
            {
                getImages();
                refreshAdapter();
            }
            else
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Casts both arguments to String and compares their lowercase forms, so "alpha" sorts before
     * "Beta".
     */
    public class SortIgnoreCase implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2)
        {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    private class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.ViewHolder>
    {
        private Context context;
        private ArrayList<ImageData> imageDatas;

        private GalleryFolderAdapter(Context context, ArrayList<ImageData> imageDatas) {
            this.context = context;
            // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
            this.imageDatas = null != imageDatas ? imageDatas : new ArrayList<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.view_galleryfolder, null);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_foldername, tv_count;
            private ImageView imageView, iv_folder_type;

            public ViewHolder(View itemView) {
                super(itemView);

                tv_foldername = (TextView) itemView.findViewById(R.id.tv_folder_name);
                // Fonts come from the enclosing activity's fields, so they must be loaded before
                // the adapter is created.
                tv_foldername.setTypeface(mRegular);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
                tv_count.setTypeface(mRegular);
                iv_folder_type = (ImageView) itemView.findViewById(R.id.iv_folder_type);
                imageView = (ImageView) itemView.findViewById(R.id.iv_recent);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos)
        {
            try
            {
                ImageData imageData = imageDatas.get(pos);
                if(null != imageData)
                {
                    final String path = imageData.getPath();
                    // The value from getPath is compared here and also used as the label and the
                    // bucketName extra; "camera" in any case or "All Pictures" gets the system
                    // camera icon, anything else the folder drawable.
                    if(path.equalsIgnoreCase("camera") || path.equalsIgnoreCase("All Pictures"))
                        holder.iv_folder_type.setImageResource(android.R.drawable.ic_menu_camera);
                    else holder.iv_folder_type.setImageResource(R.drawable.folder);

                    holder.tv_foldername.setText(path);
                    holder.tv_count.setText(""+imageData.getCount());

                    // The thumbnail file comes from getRecentPath; Glide loads it scaled to 200 by
                    // 200 and shows image_error if it cannot.
                    File imageFile = new File(imageData.getRecentPath());

                    GlideApp.with(context).asBitmap().load(imageFile).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.image_error).into(holder.imageView);

                    // Only the thumbnail is clickable; opening the album uses request code 11,
                    // which onActivityResult watches for.
                    holder.imageView.setOnClickListener(v ->
                    {
                        try
                        {
                            Intent intent = new Intent(context, GalleryPhotosActivity.class);
                            intent.putExtra("bucketName", path);
                            startActivityForResult(intent, 11);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return imageDatas.size();
        }

    }
}
