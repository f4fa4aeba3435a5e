/*
 * Adapter for station lists built on ItemAdapter. onCreateViewHolder picks the row or grid layout
 * from listType and sizes grid images; onBindViewHolder fills the texts, loads the image through
 * ImageLoader with a default icon, and wires the favourite button and the row tap. A favourite
 * toggle updates the station before telling the optional FavoriteListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import nl.solnelio.christmasradio.R;

/**
 * Station rows: image, name, description and the favourite toggle. List types 1 and 2 give
 * rows, the others grid cells whose image is itemSize high.
 */
public class RadioAdapter extends ItemAdapter<Station> {

    public interface FavoriteListener {
        void onFavorite(Station station, boolean add);
    }

    private final String host;
    /**
     * Grid image height in pixels; zero or less keeps the layout's own height.
     */
    private final int itemSize;
    private final int listType;
    private FavoriteListener favoriteListener;

    public RadioAdapter(Context context, ArrayList<Station> items, String host, int itemSize, int listType) {
        super(context, items);
        this.host = host;
        this.itemSize = itemSize;
        this.listType = listType;
    }

    public void setOnFavoriteListener(FavoriteListener listener) {
        this.favoriteListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // listType up to 2, including 0 and negative values, gives rows; 3 and above gives grid
        // cells.
        boolean grid = listType > 2;
        ItemRadioBinding itemBinding = ItemRadioBinding.bind(LayoutInflater.from(context)
                .inflate(grid ? R.layout.item_radio_grid : R.layout.item_radio, parent, false));
        if (grid && itemSize > 0) {
            itemBinding.imgRadio.getLayoutParams().height = itemSize;
        }
        return new Holder(itemBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Station station = items.get(position);
        ItemRadioBinding itemBinding = ((Holder) holder).binding;
        itemBinding.tvRadioName.setText(station.getName());
        itemBinding.tvRadioDescription.setText(station.getDescription());
        // host is handed to the station to build its image url; a null or empty url shows the
        // default icon.
        ImageLoader.loadImage(context, itemBinding.imgRadio, station.getImageUrl(host), R.drawable.icon_default);

        itemBinding.btnFavorite.setLiked(station.isFavorite());
        // The listener is replaced on every bind, because holders are recycled and must act on the
        // station now shown.
        itemBinding.btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onFavorite(station, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onFavorite(station, false);
            }
        });
        itemBinding.getRoot().setOnClickListener(v -> onItemClicked(station));
    }

    private void onFavorite(Station station, boolean add) {
        // The station is changed first, so a later rebind of this row shows the new state even
        // when no listener is set.
        station.setFavorite(add);
        if (favoriteListener != null) {
            favoriteListener.onFavorite(station, add);
        }
    }

    /**
     * Keeps the binding so that each bind reuses the views already looked up instead of searching
     * again.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final ItemRadioBinding binding;

        Holder(ItemRadioBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
