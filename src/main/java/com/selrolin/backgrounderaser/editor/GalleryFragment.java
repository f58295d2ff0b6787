package com.selrolin.backgrounderaser.editor;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a.a.c_2;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;
import com.selrolin.chooser.editor.ImageSelectionListener;

import java.io.File;

public class GalleryFragment extends androidx.f.a.d {

    private View rootView;

    private RecyclerView galleryView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        j();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The view is looked up in the inflated layout kept from onCreateView rather than the view
        // argument; both are the same view here.
        this.galleryView = (RecyclerView) this.rootView.findViewById(R.id.galleryImageView);
        GridLayoutManager gm = new GridLayoutManager(n(), 1);
        // 0 = horizontal orientation
        gm.b(0);
        this.galleryView.setLayoutManager(gm);
        this.galleryView.setAdapter(new GalleryAdapter());
        // Paths are loaded only while the shared list is empty, so the static list carries over
        // between fragment instances and is filled once.
        if (BackgroundLoader.galleryPaths.isEmpty()){
            BackgroundLoader.loadBackgrounds(n());
        }
    }

    /**
     * Adapter over the static BackgroundLoader.galleryPaths list; the item count and every bind
     * read that list directly, so it must not shrink while the grid is showing.
     */
    class GalleryAdapter extends RecyclerView.a_2 {
        @Override
        public int a() {
            return BackgroundLoader.galleryPaths.size();
        }
        @Override
        public GalleryViewHolder a(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }
        @Override
        public void a(RecyclerView.x holder, int position) {
            bindImage((GalleryViewHolder) holder, position);
        }


        public GalleryViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new GalleryViewHolder( LayoutInflater.from(GalleryFragment.this.n()).inflate(R.layout.gallery_image_item, parent, false));
        }

        /**
         * The click handler captures the bound position, so it must be rebound if the list order
         * changes; the host activity must implement ImageSelectionListener or the cast throws.
         */
        public void bindImage(GalleryViewHolder holder, final int position) {
            Uri imageUri = Uri.fromFile(new File(BackgroundLoader.galleryPaths.get(position)));
           c_2.a(GalleryFragment.this.n()).b(new com.a.a.g.e().e()).a(imageUri).a(holder.getImageView());

            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageSelectionListener) GalleryFragment.this.n()).onPathSelected(BackgroundLoader.galleryPaths.get(position));
                }
            });
        }
       class GalleryViewHolder extends RecyclerView.x {
            private View rootView;
            private ImageView imageView;
            public GalleryViewHolder(View v) {
                super(v);
                this.rootView = v;
                this.imageView = (ImageView) this.rootView.findViewById(R.id.galleryImageView);
            }

            public ImageView getImageView() {
                return imageView;
            }
        }
    }
}
