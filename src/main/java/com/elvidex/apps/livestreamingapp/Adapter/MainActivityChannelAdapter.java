/*
 * Binds a list of channels to grid tiles that show only each channel's name. Taps and long presses
 * on a tile become calls to the two abstract methods, with the tile's current position, and
 * subclasses supply what those calls do.
 */
package com.elvidex.apps.livestreamingapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvidex.apps.livestreamingapp.Model.AllChannelModel;
import com.elvidex.apps.livestreamingapp.R;

import java.util.List;

/**
 * Shows channels as tiles with their names. Each screen says what a tap (logoclick) and a long
 * press (logoLongClick) on the tile at a position do.
 */
public abstract class MainActivityChannelAdapter extends RecyclerView.Adapter<MainActivityChannelAdapter.ChannelViewHolder> {
    private final Context context;
    /**
     * Held as given, not copied, so the adapter shows whatever the caller's list holds at bind
     * time; after changing it the caller must notify the adapter.
     */
    private final List<AllChannelModel> channels;

    public MainActivityChannelAdapter(Context context, List<AllChannelModel> channels) {
        this.context = context;
        this.channels = channels;
    }

    public abstract void logoclick(int position);

    public abstract void logoLongClick(int position);

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        holder.name.setText(channels.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ChannelViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_channel_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not stored at bind time, so a tile that
                    // has moved reports where it is now.
                    logoclick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    logoLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
