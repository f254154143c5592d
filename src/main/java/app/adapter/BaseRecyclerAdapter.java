/*
 * Owns an item list and forwards getItemCount, getItemViewType, onBindViewHolder and
 * onCreateViewHolder to the hooks. Their defaults are the list size, type 0, no binding and an
 * exception.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка элементов {@link #getItems()}. Наследник переопределяет либо методы RecyclerView.Adapter,
 * либо хуки getCount / getViewType / bindHolder / createHolder
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    @NonNull
    public List<T> getItems() {
        // The live list is returned, so changes made through it reach the screen only after the
        // caller notifies the adapter.
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(@NonNull List<? extends T> newItems) {
        // The items are copied in; passing getItems() itself leaves the list empty, because it is
        // cleared before the copy.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public int getViewType(int position) {
        return 0;
    }

    public void bindHolder(@NonNull VH holder, int position) {
    }

    @NonNull
    public VH createHolder(@NonNull ViewGroup parent, int viewType) {
        // A subclass therefore has to override this method or onCreateViewHolder.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " creates its holders in onCreateViewHolder");
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
