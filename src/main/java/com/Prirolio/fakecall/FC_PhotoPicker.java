/*
 * Lets the user browse image albums in a two-column grid and pick one photo. A single RecyclerView
 * is shared: FC_AdapterAlbums swaps in an album's photos, and back restores the album adapter and
 * its spacing instead of leaving while photos are shown.
 */
package com.Prirolio.fakecall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

/**
 * Shows the image albums; FC_AdapterAlbums swaps in an album's photos, and FC_AdapterPhotos
 * returns the picked file under the "path" extra.
 */
public class FC_PhotoPicker extends AppCompatActivity {
    RecyclerView recyclerview;
    GridSpacingItemDecoration gsidAlbum;
    FC_AdapterAlbums albums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // getDimension returns pixels as a float, which is truncated here to a whole pixel count.
        int space = (int) getResources().getDimension(R.dimen.photo_padding);
        gsidAlbum = new GridSpacingItemDecoration(2, space, true);
        albums = new FC_AdapterAlbums(this, recyclerview, gsidAlbum, getSupportActionBar());
        showAlbums();
    }

    void showAlbums() {
        recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerview.addItemDecoration(gsidAlbum);
        recyclerview.setAdapter(albums);
        getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void onBackPressed() {
        if (recyclerview.getAdapter() instanceof FC_AdapterPhotos) {
            // The photos adapter's own decoration is removed first, so its spacing does not add to
            // the album spacing that showAlbums puts back.
            recyclerview.removeItemDecoration(((FC_AdapterPhotos) recyclerview.getAdapter()).getItemDecoration());
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }
}
