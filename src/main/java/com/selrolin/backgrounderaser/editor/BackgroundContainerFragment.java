package com.selrolin.backgrounderaser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;
import com.selrolin.chooser.editor.ImageSelectionListener;

/**
 * Horizontal list of the catalogue in BackgroundLoader.backgroundNames. A tap reports the entry's
 * position to the host activity, which must implement ImageSelectionListener.
 */
public class BackgroundContainerFragment extends Fragment {

    /**
     * Lets other screens reach the visible list to refresh it; it holds at most one fragment.
     */
    private static BackgroundContainerFragment instance;

    /**
     * The adapter keeps no data of its own; it reads BackgroundLoader.backgroundNames every time.
     */
    private final BackgroundAdapter adapter = new BackgroundAdapter();

    /**
     * The fragment whose list is showing, or null when none is.
     */
    public static BackgroundContainerFragment getInstance() {
        return instance;
    }

    /**
     * Redraws the list after BackgroundLoader.backgroundNames has changed.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView backgroundList = (RecyclerView) inflater.inflate(R.layout.fragment_background_container, container, false);
        backgroundList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(adapter);
        // Registered only once its list exists, so getInstance never hands out a fragment without
        // a view.
        instance = this;
        return backgroundList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears its own registration, so a newer fragment that has already registered stays
        // visible.
        if (instance == this) {
            instance = null;
        }
    }

    class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The shared list is read live, so every change to it must be followed by
            // refreshAdapter.
            return BackgroundLoader.backgroundNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row is
            // found through itemView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false)) {
            };
        }

        /**
         * An entry is an http URL or an absolute file path, loaded as it is, or else a file name
         * under the assets' backgrounds folder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            String name = BackgroundLoader.backgroundNames.get(position);
            String source = name.startsWith("http") || name.startsWith("/") ? name : "file:///android_asset/backgrounds/" + name;
            ImageView thumbnail = holder.itemView.findViewById(R.id.backgroundThumbnail);
            // Glide is tied to the fragment, so pending loads stop when it goes away.
            Glide.with(BackgroundContainerFragment.this).load(source).centerCrop().into(thumbnail);
            // The listener is replaced on every bind, so the reported position is the one last
            // bound to this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageSelectionListener) getActivity()).onItemSelected(position);
                }
            });
        }
    }
}
