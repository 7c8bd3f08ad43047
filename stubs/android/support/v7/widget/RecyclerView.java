// Stand-in for the Android support library's RecyclerView: a GridLayout that creates, binds and
// adds one item view for each item of its adapter, laid out by its layout manager's span count and
// orientation.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class RecyclerView extends GridLayout {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    // A vertical list fills spanCount columns row by row; a horizontal one fills spanCount rows
    // column by column.
    public void setLayoutManager(GridLayoutManager layout) {
        if (layout.orientation == VERTICAL) {
            setOrientation(GridLayout.HORIZONTAL);
            setColumnCount(layout.spanCount);
        } else {
            setOrientation(GridLayout.VERTICAL);
            setRowCount(layout.spanCount);
        }
    }

    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
