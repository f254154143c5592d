package app.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Адаптер неизменного списка; наследник создаёт держатели и заполняет их в onBindItem.
 * Написан на Java: kapt не строит мост Kotlin-базы, чей держатель - внутренний класс наследника.
 */
public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference and never copied or changed here, so a caller that edits it must call a
     * notify method itself.
     */
    private final List<T> items;

    public ListAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void onBindItem(@Nullable VH holder, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: onCreateViewHolder must return VH, or this line throws
        // ClassCastException.
        onBindItem((VH) holder, position);
    }
}
