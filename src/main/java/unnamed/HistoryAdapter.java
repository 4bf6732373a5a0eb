/*
 * Binds the send history entries as single-text rows in a dialog's RecyclerView. A click passes
 * the row's text to FragmentCallback.select, which puts it in the input field, and then dismisses
 * the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The send history list: picking a line hands it to the terminal and closes the dialog.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    public final SendHistory history;
    public final AlertDialog dialog;
    public final FragmentCallback callback;

    public HistoryAdapter(SendHistory history, AlertDialog dialog, FragmentCallback callback) {
        this.history = history;
        this.dialog = dialog;
        this.callback = callback;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(TextView view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        return history.entries.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of this system layout is a TextView, which the cast and Holder rely on;
        // attaching the row is left to the RecyclerView.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String text = history.entries.get(position);
        ((TextView) holder.itemView).setText(text);
        // Holders are reused for other positions, so the listener is set again at each bind and
        // captures this position's text.
        holder.itemView.setOnClickListener(v -> {
            callback.select(text);
            dialog.dismiss();
        });
    }
}
