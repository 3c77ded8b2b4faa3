/*
 * Backs a RecyclerView with one row per ToolModel in mToolList, a list the adapter never fills
 * itself: callers add tools through getmToolList and must notify the adapter when they change it.
 * Binding copies a model's name and icon resource into the row's two views. A click on a row looks
 * up the model at the holder's current adapter position and passes its ToolType to the
 * OnItemSelected given to the constructor.
 */
package com.brirorio.shortvideo.editor.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's tool strip: one row (icon and name) per {@link ToolModel} in the list the caller
 * fills; a tapped row reports its {@link ToolType}.
 */
public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {
    private final List<ToolModel> mToolList = new ArrayList<>();
    private final OnItemSelected mOnItemSelected;

    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        mOnItemSelected = onItemSelected;
    }

    /**
     * Returns the live list, not a copy, so whatever a caller adds here is what the rows show.
     */
    public List<ToolModel> getmToolList() {
        return mToolList;
    }

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    /**
     * Holds one row's data; mToolIcon is used as a drawable resource id by setImageResource.
     */
    public static class ToolModel {
        private final String mToolName;
        private final int mToolIcon;
        private final ToolType mToolType;

        public ToolModel(String toolName, int toolIcon, ToolType toolType) {
            mToolName = toolName;
            mToolIcon = toolIcon;
            mToolType = toolType;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ToolModel item = mToolList.get(position);
        holder.txtTool.setText(item.mToolName);
        holder.imgToolIcon.setImageResource(item.mToolIcon);
    }

    @Override
    public int getItemCount() {
        return mToolList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgToolIcon;
        final TextView txtTool;

        ViewHolder(View itemView) {
            super(itemView);
            imgToolIcon = itemView.findViewById(R.id.imgToolIcon);
            txtTool = itemView.findViewById(R.id.txtTool);
            // The position is read when the click happens, not when the row was bound, so the
            // reported tool follows the row's current place in the list.
            itemView.setOnClickListener(v -> mOnItemSelected.onToolSelected(mToolList.get(getAdapterPosition()).mToolType));
        }
    }
}
