// Stand-in for RecyclerView: a scrolling list of the item views its adapter creates and binds.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

public class RecyclerView extends ScrollView {
    /** Holds the item views, in adapter order. */
    private final LinearLayout list;
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        list = new LinearLayout(context);
        addView(list);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        list.setOrientation(layout.orientation);
    }

    /** Adds the divider decoration between items. */
    public void addItemDecoration(DividerItemDecoration decoration) {
        list.setDividerDrawable(decoration.divider);
        list.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        adapter.view = this;
        bindItems();
    }

    /**
     * Each call builds a fresh view for every item, with no reuse, unlike RecyclerView, which lays
     * out only visible items and recycles their holders.
     */
    void bindItems() {
        list.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            list.addView(adapter.createBound(list, position));
        }
    }

    /** Stand-in for RecyclerView.Adapter: makes and binds the item views. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.bindItems();
            }
        }

        View createBound(ViewGroup parent, int position) {
            // The view type is always 0 here, whereas RecyclerView passes
            // getItemViewType(position).
            VH holder = onCreateViewHolder(parent, 0);
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    /** Stand-in for RecyclerView.ViewHolder: one item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
