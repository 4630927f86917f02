package com.zenrarex.naquan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.data.RankedItem;
import com.zenrarex.naquan.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the share pictures in a row, each with a check mark. The first picture starts selected.
 * Every change is reported through ISaveSelectPhoto as the selected pictures in the order they
 * were picked, and the count is written into the TextView given to the constructor.
 */
public class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.PhotoHolder> {

    private Context mContext;
    private TextView mTextSelectNum;
    private List<String> mListImage;
    //选中的图片，按选中先后排列；name 为图片地址，rank 为图片在列表中的位置
    private List<RankedItem> mSelectList = new ArrayList<>();
    private ISaveSelectPhoto mSaveSelectPhoto;

    public SelectPhotoAdapter(Context context, TextView textSelectNum, List<String> listImage) {
        mContext = context;
        mTextSelectNum = textSelectNum;
        mListImage = listImage;
        if (mListImage.size() > 0) {
            mSelectList.add(createItem(0));
        }
        updateSelectNum();
    }

    /**
     * Reports the current selection to the new listener at once, so the listener holds a list
     * before the user touches anything.
     */
    public void setSaveSelectPhoto(ISaveSelectPhoto saveSelectPhoto) {
        mSaveSelectPhoto = saveSelectPhoto;
        notifySelection();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        GlideHelper.loadImage(mContext, mListImage.get(position), holder.mImagePhoto, R.mipmap.ic_loading_large);
        holder.mCheckSelect.setChecked(indexOfSelected(position) >= 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListImage.size();
    }

    /**
     * A selected picture is dropped from the selection; any other picture is added at its end.
     */
    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int index = indexOfSelected(position);
        if (index >= 0) {
            mSelectList.remove(index);
        } else {
            mSelectList.add(createItem(position));
        }
        notifyItemChanged(position);
        updateSelectNum();
        notifySelection();
    }

    private int indexOfSelected(int position) {
        for (int i = 0; i < mSelectList.size(); i++) {
            if (mSelectList.get(i).getRank() == position) {
                return i;
            }
        }
        return -1;
    }

    private RankedItem createItem(int position) {
        RankedItem item = new RankedItem();
        item.setName(mListImage.get(position));
        item.setRank(position);
        return item;
    }

    private void updateSelectNum() {
        mTextSelectNum.setText(String.format(Locale.getDefault(), "已选%d张", mSelectList.size()));
    }

    /**
     * The listener gets a copy, so later changes here do not alter a list it has kept.
     */
    private void notifySelection() {
        if (mSaveSelectPhoto != null) {
            mSaveSelectPhoto.saveSelectPhoto(new ArrayList<>(mSelectList));
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView mImagePhoto;
        CheckBox mCheckSelect;

        PhotoHolder(View itemView) {
            super(itemView);
            mImagePhoto = itemView.findViewById(R.id.img_select_photo);
            mCheckSelect = itemView.findViewById(R.id.check_select_photo);
        }
    }

    /**
     * Receives the selected pictures after every change.
     */
    public interface ISaveSelectPhoto {
        void saveSelectPhoto(List<RankedItem> selectRankedItem);
    }
}
