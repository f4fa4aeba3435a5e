/*
 * Shows GenreInfo items from the inherited ItemAdapter list as item_genre rows, each with a name
 * and an image whose URL is resolved against host. onCreateViewHolder sizes the image for grid
 * list types. onBindViewHolder fills each row and forwards clicks to onItemClicked with that row's
 * genre.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.solnelio.christmasradio.R;

/**
 * Genre cells: image and name. In grids (list types above 2) the image is itemSize high.
 */
public class GenreAdapter extends ItemAdapter<GenreInfo> {

    private final String host;
    private final int itemSize;
    private final int listType;

    public GenreAdapter(Context context, ArrayList<GenreInfo> items, String host, int itemSize, int listType) {
        super(context, items);
        this.host = host;
        this.itemSize = itemSize;
        this.listType = listType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemGenreBinding itemBinding = ItemGenreBinding.inflate(LayoutInflater.from(context), parent, false);
        // Only a list type above 2 with a positive itemSize changes the height. For example,
        // listType 2 or itemSize 0 leaves the layout's own height.
        if (listType > 2 && itemSize > 0) {
            itemBinding.imgGenre.getLayoutParams().height = itemSize;
        }
        return new Holder(itemBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GenreInfo genre = items.get(position);
        ItemGenreBinding itemBinding = ((Holder) holder).binding;
        itemBinding.tvGenreName.setText(genre.getName());
        // Passes icon_default along with the URL, which getImageUrl leaves null when the genre has
        // no image path.
        ImageLoader.loadImage(context, itemBinding.imgGenre, genre.getImageUrl(host), R.drawable.icon_default);
        // The genre is captured on each bind, so a click on a recycled holder reports the item it
        // now shows.
        itemBinding.getRoot().setOnClickListener(v -> onItemClicked(genre));
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ItemGenreBinding binding;

        Holder(ItemGenreBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
