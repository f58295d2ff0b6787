/*
 * Shows background images in one horizontally scrolling row. The file paths come from the static
 * list BackgroundLoader.galleryPaths, which is filled on view creation only if it is empty. The
 * adapter keeps no copy of the paths: its count and each bound item read that shared list
 * directly. Tapping an image hands its path to the hosting activity, which must implement
 * ImageSelectionListener.
 */
package com.selrolin.backgrounderaser.editor;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;
import com.selrolin.chooser.editor.ImageSelectionListener;

import java.io.File;

public class GalleryFragment extends androidx.fragment.app.Fragment {

    private View rootView;

    private RecyclerView galleryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.galleryView = this.rootView.findViewById(R.id.galleryImageView);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        gm.setOrientation(GridLayoutManager.HORIZONTAL);
        this.galleryView.setLayoutManager(gm);
        this.galleryView.setAdapter(new GalleryAdapter());
        // Because galleryPaths is static, paths loaded once are reused by later instances of this
        // fragment instead of being loaded again.
        if (BackgroundLoader.galleryPaths.isEmpty()){
            BackgroundLoader.loadBackgrounds(getActivity());
        }
    }

    class GalleryAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return BackgroundLoader.galleryPaths.size();
        }
        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGalleryViewHolder(parent, viewType);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((GalleryViewHolder) holder, position);
        }


        public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
            return new GalleryViewHolder( LayoutInflater.from(GalleryFragment.this.getActivity()).inflate(R.layout.gallery_image_item, parent, false));
        }

        /**
         * Binding loads the file at this position through Glide with centre cropping and sets a
         * fresh click listener, which replaces the one left on a recycled holder.
         */
        public void bindImage(GalleryViewHolder holder, final int position) {
            Uri imageUri = Uri.fromFile(new File(BackgroundLoader.galleryPaths.get(position)));
           Glide.with(GalleryFragment.this.getActivity()).applyDefaultRequestOptions(new RequestOptions().centerCrop()).load(imageUri).into(holder.getImageView());

            // The position is captured when the item is bound; the cast throws ClassCastException
            // if the activity does not implement ImageSelectionListener.
            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageSelectionListener) GalleryFragment.this.getActivity()).onPathSelected(BackgroundLoader.galleryPaths.get(position));
                }
            });
        }
       class GalleryViewHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private ImageView imageView;
            public GalleryViewHolder(View v) {
                super(v);
                this.rootView = v;
                // The lookup runs inside the item view, so it finds the item layout's image even
                // though the fragment's list uses the same id name.
                this.imageView = this.rootView.findViewById(R.id.galleryImageView);
            }

            public ImageView getImageView() {
                return imageView;
            }
        }
    }
}
