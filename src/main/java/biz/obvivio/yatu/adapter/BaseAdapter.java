/*
 * Adapts a list for RecyclerView: each position's view type comes from multiViewType given the
 * item, that type picks the layout to inflate, and subclasses fill each row in convert. The list
 * is kept by reference, so changes the caller makes to it are read on the next count or bind.
 */
package biz.obvivio.yatu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Binds a list of items through convert; the layout of each row comes from multiViewType.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;

    protected ArrayList<T> items;

    protected MultiViewType<T> multiViewType;

    public BaseAdapter(Context context, ArrayList<T> items, MultiViewType<T> multiViewType) {
        this.context = context;
        this.items = items;
        this.multiViewType = multiViewType;
    }

    @Override
    public int getItemViewType(int position) {
        // The item goes along with its position, so the view type can depend on its content;
        // position must be within items.
        return multiViewType.getItemViewType(position, items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false gives the row the parent's layout params while leaving RecyclerView
        // to attach it.
        return new ViewHolder(LayoutInflater.from(context).inflate(multiViewType.getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
