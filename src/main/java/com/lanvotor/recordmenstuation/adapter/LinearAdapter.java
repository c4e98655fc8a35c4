/*
 * RecyclerView adapter for the list of moreSetting rows. Each row inflates item_more, shows that
 * entry's icon and name, and reports taps to the listener by position. The adapter keeps the list
 * it was given by reference.
 */
package com.lanvotor.recordmenstuation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.model.moreSetting;

import java.util.List;

public class LinearAdapter extends RecyclerView.Adapter<LinearAdapter.LinearViewHolder> {
    private List<moreSetting> list;
    private OnItemClickListener mListener;

    public LinearAdapter(List<moreSetting> list, OnItemClickListener listener) {
        this.list = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public LinearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the item view itself, while the parent still
        // supplies the layout parameters.
        return new LinearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LinearViewHolder holder, final int position) {
        holder.imageView.setImageResource(list.get(position).getImageId());
        holder.textView.setText(list.get(position).getName());
        // A new listener is set on every bind. It captures the position bound at that moment, and
        // that is the index passed to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not search the layout
     * again.
     */
    class LinearViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        public LinearViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives the position of the tapped row, an index into the list passed to the constructor.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
