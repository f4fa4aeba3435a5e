/*
 * Abstract RecyclerView adapter base that holds the context and item list for subclasses and
 * forwards a row tap to one optional listener, which can be set at any time through
 * setOnItemClickListener.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a list of items that reports taps on a row.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context context;
    protected final ArrayList<T> items;
    protected ItemClickListener<T> itemClickListener;

    public ItemAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    protected void onItemClicked(T item) {
        // Taps made before a listener is set are dropped.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }
}
