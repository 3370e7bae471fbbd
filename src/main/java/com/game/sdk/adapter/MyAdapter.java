/*
 * RecyclerView adapter for the pay channel list: each row shows a channel's name and icon. A
 * tapped row becomes the current holder, whose payId toggles between the 1-based position and -1.
 * Tapping another row first clears the previous holder's payId and hides its check mark, then
 * notifies the click listener with the row view and position. Callers read
 * getCurrentViewHolder().payId to learn the choice.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.domain.PayChannel;
import com.game.sdk.util.MResource;

import java.util.List;

/**
 * 支付渠道列表（pay_item_layout）；点中的项为当前项，再点一次取消选中
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
	private Context mContext;
	private List<PayChannel> channels;
	private OnItemClickLitener onItemClickLitener;
	/**
	 * The last tapped holder. It is cleared when that holder is rebound to another row, so a
	 * recycled view does not keep a stale choice.
	 */
	private ViewHolder currentViewHolder;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		ImageView icon;
		View checkBox;
		/** 选中的渠道序号（从 1 开始），未选中为 -1 */
		public int payId = -1;

		ViewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "payItemTxt"));
			icon = (ImageView) view.findViewById(MResource.getIdByName(mContext, "id", "payItemIcon"));
			checkBox = view.findViewById(MResource.getIdByName(mContext, "id", "payItemCB"));
		}
	}

	public MyAdapter(Context context, List<PayChannel> channels) {
		mContext = context;
		this.channels = channels;
	}

	public void setOnItemClickLitener(OnItemClickLitener listener) {
		onItemClickLitener = listener;
	}

	public ViewHolder getCurrentViewHolder() {
		return currentViewHolder;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "pay_item_layout"), parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		PayChannel channel = channels.get(position);
		holder.textView.setText(channel.channelDes);
		holder.icon.setImageResource(MResource.getIdByName(mContext, "drawable", channel.icon));
		// Rebinding resets the row, since a recycled holder may carry the check mark and payId of
		// an earlier row.
		holder.checkBox.setVisibility(View.GONE);
		holder.payId = -1;
		if (holder == currentViewHolder) {
			currentViewHolder = null;
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, not bind time, because the row may have moved since binding.
				int position = holder.getAdapterPosition();
				if (currentViewHolder != null && currentViewHolder != holder) {
					currentViewHolder.checkBox.setVisibility(View.GONE);
					currentViewHolder.payId = -1;
				}
				currentViewHolder = holder;
				// A first tap on row 0 gives payId 1, and a second tap on the same row gives -1
				// again. A newly tapped row always starts from -1, because it was reset at bind or
				// when it was deselected.
				holder.payId = holder.payId == -1 ? position + 1 : -1;
				if (onItemClickLitener != null) {
					onItemClickLitener.onItemClick(holder.itemView, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return channels.size();
	}
}
