/*
 * Lists the images that lie directly in one folder, newest first, as a grid of thumbnails loaded
 * with Glide. The matching paths are gathered from MediaStore off the main thread when the adapter
 * is constructed. A tap on a thumbnail puts that image's file path into the hosting
 * FC_PhotoPicker's intent as the "path" extra, sets it as a RESULT_OK result and finishes the
 * picker. The context must therefore be that FC_PhotoPicker.
 */
package com.Prirolio.fakecall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import java.util.ArrayList;

public class FC_AdapterPhotos extends RecyclerView.Adapter<FC_AdapterPhotos.ViewHolder> {
    Context context;
    /**
     * Filled only in onPostExecute; until then getItemCount returns 0.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * Folder path without a trailing slash, compared exactly against each image's parent folder.
     */
    String path;
    /**
     * Kept only so the owner can get it back through getItemDecoration.
     */
    GridSpacingItemDecoration gsid;

    public FC_AdapterPhotos (Context context, String path, GridSpacingItemDecoration gsid) {
        this.context = context;
        this.path = path;
        this.gsid = gsid;
        new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to the adapter in onPostExecute.
        ArrayList<String> paths = new ArrayList<>();

        @Override
        protected Void doInBackground(Void[] params) {
            String path;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
            // Newest first, so the grid shows each folder's latest images at the top.
            Cursor imageCursor = context.getContentResolver().query(uri, projection, null, null,MediaStore.Images.Media.DATE_ADDED+" DESC");

            int count = imageCursor.getCount();
            // Keep only the images that lie in the selected album's folder
            for (int i = 0; i < count; i++) {
                imageCursor.moveToPosition(i);
                path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Only images directly in this folder match, not those of its subfolders or of
                // folders whose path merely contains this one.
                if(!path.equals("") && path.substring(0, path.lastIndexOf("/")).equals(FC_AdapterPhotos.this.path)){
                    // Example: with folder "/sdcard/DCIM/Camera", "/sdcard/DCIM/Camera/a.jpg" is
                    // kept but "/sdcard/DCIM/Camera/Sub/b.jpg" is not. The empty-string check runs
                    // first, so substring is never reached for an empty path.
                    paths.add(path);
                }
            }
            imageCursor.close();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The list is copied on the main thread, so the adapter's list never changes while the
            // view reads it.
            FC_AdapterPhotos.this.paths.addAll(paths);
            notifyDataSetChanged();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView image;
        View clickable;
        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            clickable = view.findViewById(R.id.clickable);
            clickable.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Throws ClassCastException if the adapter was built with any context other than an
            // FC_PhotoPicker.
            FC_PhotoPicker photoPicker = (FC_PhotoPicker)context;
            // The picker's own starting intent is reused as the result data, so any extras it
            // already carries are returned as well.
            Intent intent = photoPicker.getIntent();
            intent.putExtra("path", paths.get(position));
            // When the picker is embedded in a parent activity, the result is set on the parent
            // instead.
            if (photoPicker.getParent() == null) {
                photoPicker.setResult(Activity.RESULT_OK, intent);
            } else {
                photoPicker.getParent().setResult(Activity.RESULT_OK, intent);
            }
            photoPicker.finish();
        }
    }

    @Override
    public FC_AdapterPhotos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photo_item, parent ,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FC_AdapterPhotos.ViewHolder holder, final int position) {
        // Clearing first keeps a recycled holder from showing its previous picture while Glide
        // loads.
        holder.image.setImageBitmap(null);
        Glide.with(context).load(paths.get(position)).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public GridSpacingItemDecoration getItemDecoration(){
        return gsid;
    }
}
