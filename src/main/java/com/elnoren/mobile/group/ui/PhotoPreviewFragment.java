/*
 * Shows one image, given by URL, in a PhotoView with a loading bar, and passes taps on it to an
 * optional PhotoListener. The URL travels in the argument bundle from newInstance to onCreate,
 * where the image loader and display options are also prepared. onCreateView finds the views and
 * installs the tap listeners. Loading starts in onActivityCreated, by which time the loader, the
 * options and the target view all exist. Memory and disk caching are both turned off for these
 * images.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.PhotoView;

public class PhotoPreviewFragment extends Fragment {
    /**
     * Set in onCreateView, so it is null before the view has been created.
     */
    Activity activity;

    private com.gartetor.image.loader.DisplayOptions displayOptions;

    private com.gartetor.image.loader.ImageLoader imageLoader;

    ProgressBar loadingBar;
    /**
     * Stays null unless setListener is called.
     */
    PhotoListener listener;
    private PhotoView photoView;
    private String url;

    /**
     * One callback is used for a tap on the photo and one for a tap on the view. The PhotoView
     * listeners installed in onCreateView decide which one fires.
     */
    public interface PhotoListener {
        void onPhotoTap();

        void onViewTap();
    }

    /**
     * The URL goes into the arguments bundle rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static PhotoPreviewFragment newInstance(String url) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url stays null and onActivityCreated still passes that null to
        // loadImage.
        if (getArguments() != null) {
            this.url = getArguments().getString("url");
        }
        this.imageLoader = com.gartetor.image.loader.ImageLoader.getInstance();
        initDisplayOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_photo_item, container, false);
        this.activity = getActivity();
        this.photoView = view.findViewById(R.id.mPhotoView);
        this.loadingBar = view.findViewById(R.id.pbLoading);
        this.photoView.setOnPhotoTapListener(new PreviewPhotoTapListener(this));
        this.photoView.setOnViewTapListener(new PreviewViewTapListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until now because imageLoader, displayOptions and photoView are all set by
        // this point.
        loadImage(this.url);
    }

    private void initDisplayOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decode memory
        // but drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The placeholder is 0, the displayer is ImageDisplayer(30), and caching in memory and on
        // disk are both off.
        this.displayOptions = new com.gartetor.image.loader.DisplayOptions.Builder().placeholder(0).displayer(new com.gartetor.image.loader.ImageDisplayer(30)).cacheInMemory(false).cacheOnDisk(false).decodingOptions(options).build();
    }

    /**
     * Needs onCreate and onCreateView to have run first; before that, imageLoader or photoView is
     * still null.
     */
    public void loadImage(String url) {
        this.imageLoader.displayImage(url, this.photoView, this.displayOptions, new PreviewImageLoadListener(this), null);
    }

    public void setListener(PhotoListener photoListener) {
        this.listener = photoListener;
    }
}
