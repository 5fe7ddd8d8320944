/*
 * RecyclerView adapter for navigation drawer rows, each showing a DrawerItem's icon resource and
 * title in nav_drawer_row. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder
 * and bindItem. There is no click handling here.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.DrawerItem;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {
    /**
     * The empty default is replaced by the constructor; passing null there makes getItemCount
     * throw NullPointerException.
     */
    List<DrawerItem> items = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    public NavDrawerAdapter(Context context, List<DrawerItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates only NavViewHolder instances.
        bindItem((NavViewHolder) holder, position);
    }

    public void bindItem(NavViewHolder holder, int position) {
        DrawerItem current = items.get(position);
        holder.icon.setImageResource(current.getIcon());
        holder.title.setText(current.getTitle());

    }


    public NavViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches the
        // view itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        NavViewHolder holder = new NavViewHolder(view);
        return holder;
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public NavViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvMenu);
            icon = (ImageView) itemView.findViewById(R.id.imgMenu);
        }
    }
}
