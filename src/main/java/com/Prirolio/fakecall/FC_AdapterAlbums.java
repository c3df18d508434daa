/*
 * Shows image albums in a RecyclerView, with one row per MediaStore bucket showing its name and a
 * thumbnail of its newest image. The albums are loaded off the main thread when the adapter is
 * constructed. A tap on an album reuses the same RecyclerView: it switches it to a three-column
 * grid, swaps the spacing decoration, installs an FC_AdapterPhotos for that album's folder and
 * puts the album name in the action bar title.
 */
package com.Prirolio.fakecall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class FC_AdapterAlbums  extends RecyclerView.Adapter<FC_AdapterAlbums.ViewHolder> {
    Context context;
    /**
     * albums and paths are parallel lists: index i of each describes the same album. Both stay
     * empty until the load task finishes, so getItemCount returns 0 until then.
     */
    ArrayList<String> albums = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();
    RecyclerView recyclerview;
    GridSpacingItemDecoration gsidAlbum;
    /**
     * Set only when an album is clicked.
     */
    GridSpacingItemDecoration gsidPhotos;
    ActionBar actionBar;
    int size;

    public FC_AdapterAlbums (Context context,RecyclerView recyclerview,GridSpacingItemDecoration gsidAlbum, ActionBar actionBar) {
        this.context = context;
        this.recyclerview = recyclerview;
        this.gsidAlbum = gsidAlbum;
        this.actionBar = actionBar;
        // The load starts at construction, and its results reach the adapter lists only in
        // onPostExecute on the main thread.
        new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadAlbumsTask extends AsyncTask<Void, Integer, Void> {
        // Filled off the main thread and handed to the adapter in onPostExecute.
        ArrayList<String> albums = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();

        @Override
        protected Void doInBackground(Void[] params) {
            String path;
            String name;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA};
            // Sorting by DATE_ADDED descending makes the first row seen for each bucket its newest
            // image, which the loop below relies on.
            Cursor cursor = context.getContentResolver().query(uri, projection, null,null, MediaStore.Images.Media.DATE_ADDED+" DESC");
            int count = cursor.getCount();
            // Keep one entry per album: the newest image of each bucket
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                // Buckets are matched by display name only, so two folders with the same name
                // share one entry. Example: rows (Camera, a.jpg), (Screenshots, b.png), (Camera,
                // c.jpg) give albums [Camera, Screenshots] and paths [a.jpg, b.png].
                if (!albums.contains(name)) {
                    albums.add(name);
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    paths.add(path);
                }
            }
            cursor.close();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The lists are copied here on the main thread, so the adapter's own lists never
            // change while the view reads them.
            FC_AdapterAlbums.this.albums.addAll(albums);
            FC_AdapterAlbums.this.paths.addAll(paths);
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View view;
        ImageView image;
        TextView title;
        View clickable;
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            clickable = view.findViewById(R.id.clickable);
            clickable.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The album decoration is removed before the photo decoration is added, so the two
            // spacings do not stack.
            recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerview.removeItemDecoration(gsidAlbum);
            int space = (int) context.getResources().getDimension(R.dimen.photo_padding);
            gsidPhotos =  new GridSpacingItemDecoration(3, space, false);
            recyclerview.addItemDecoration(gsidPhotos);
            String path = paths.get(position);
            // The file name is cut off to get the album folder, for example
            // "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera". FC_AdapterPhotos matches
            // images against this exact folder.
            path = path.substring(0,path.lastIndexOf("/"));
            // Replaces this adapter on the RecyclerView, so the album list is no longer shown.
            recyclerview.setAdapter(new FC_AdapterPhotos(context, path, gsidPhotos));
            actionBar.setTitle(albums.get(position));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_item, parent ,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.title.setText(albums.get(position));
        // Clearing first keeps a recycled holder from showing its previous album's picture while
        // Glide loads.
        holder.image.setImageBitmap(null);
        Glide.with(context).load(new File(paths.get(position))).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
