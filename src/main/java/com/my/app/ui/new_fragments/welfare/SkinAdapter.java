/*
 * Fills a grid of cards, showing each card's quality icon, name, collected count, picture,
 * favorite state and, for the first four rows, a badge. Tapping the favorite icon asks the server
 * to toggle the favorite on a background thread. On success it flips the card's isFocus flag
 * locally, then on the main thread shows a toast and rebinds that row. The exchange button and the
 * picture share one listener. A card with status 1 loads its gift detail and opens the synthesis
 * dialog; any other card loads exchange info and shows either the prize record dialog or a confirm
 * dialog that switches the main tab.
 */
package com.my.app.ui.new_fragments.welfare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.fragment.home.ItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiResult;
import unnamed.ToastHelper;
import unnamed.ImageLoader;
import unnamed.ApiClient;
import unnamed.AppExecutors;

public class SkinAdapter extends RecyclerView.Adapter {

	/**
	 * Held by reference; SkinFragment passes its own list and appends pages to it, so this adapter
	 * sees those additions.
	 */
	public List<AppCard> cards;
	public Context context;

	public SkinAdapter(Context context, List<AppCard> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getItemCount() {
		return cards.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final AppCard card = cards.get(position);

		// Only qualities 1 to 4 set an icon; any other value leaves whatever image the recycled
		// holder already showed.
		setQualityIcon(card, viewHolder.qualityIcon);

		viewHolder.nameText.setText(card.name);
		// Collected and limit counts joined by a slash, e.g. cardNumNow 3 and cardNumLimit 10
		// shows "3/10".
		viewHolder.countText.setText(card.cardNumNow + "/" + card.cardNumLimit);

		// isFocus is unboxed for the comparison, so a null value throws NullPointerException; any
		// value other than 1 shows the second icon.
		Drawable drawable = card.isFocus == 1 ? context.getResources().getDrawable(R.mipmap.O〇8o00808) : context.getResources().getDrawable(R.mipmap.O8〇Oo00o);
		viewHolder.favoriteIcon.setImageDrawable(drawable);

		ImageLoader.loadPicture(viewHolder.picture, card.picture);

		// The badge depends only on the row index: positions 0 to 3 show it, and later rows hide
		// it so recycled holders do not keep it.
		if(position < 4) {
			viewHolder.badge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.badge.setVisibility(View.GONE);
		}

		// Toggles the favorite state on the server, then updates the item
		viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppExecutors.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						// Blocking network call, run off the main thread.
						ApiResult<Boolean> result = ApiClient.getInstance().toggleFocus(card.cardId);
						if(result.getError() != null) {
							ToastHelper.show("操作失败");
							return;
						}
						Boolean rst = result.getData();
						// Any non-null data counts as success whatever its true/false value, and
						// the flag is flipped locally rather than read back. Null data ends here
						// with no toast and no change.
						if(rst != null) {
							if (card.isFocus.intValue() == 1) {
								card.isFocus = 0;
							} else {
								card.isFocus = 1;
							}
						} else {
							return;
						}

						AppExecutors.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if(card.isFocus.intValue() == 1) {
									ToastHelper.show("收藏成功，可以前往我的页面查看收藏哦");
								} else {
									ToastHelper.show("已取消收藏");
								}
								// Rebinds just this row so the favorite icon is redrawn from the
								// new isFocus value.
								notifyItemChanged(position);
							}
						});
					}
				});
			}
		});

		// Opens the synthesis dialog for available cards, otherwise the prize records
		View.OnClickListener exchangeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only status 1 opens synthesis; every other value takes the exchange-info path,
				// and a null status throws NullPointerException.
				if(card.status.intValue() == 1) {
					// The gift detail is fetched on a new plain thread, and only the dialog is
					// posted to the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ApiResult result = ApiClient.getInstance().getGiftDetail(card.cardId);
							if(result.getError() != null) {
								ToastHelper.show("获取数据失败");
							} else {
								AppExecutors.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										GiftDetail detail = (GiftDetail)result.getData();
										// The dialog receives an empty params map.
										HashMap<String, Object> params = new HashMap<>();
										SkinSynthesisDialog.show(getContext(), params, detail);
									}
								});
							}

						}
					}).start();
				} else {
					AppExecutors.getInstance().runInBackground(new Runnable() {
						@Override
						public void run() {
							ApiResult<ExchangeInfo> result = ApiClient.getInstance().getExchangeInfo();
							// On this path, a failed request or missing data returns without any
							// toast.
							if(result.getError() != null) {
								return;
							}
							final ExchangeInfo info = result.getData();

							if(info == null) {
								return;
							}

							// A non-empty status list opens the prize records. A null or empty
							// list falls through to the confirm dialog below.
							if (info != null && info.exchangeStatusList != null && info.exchangeStatusList.size() != 0) {
								AppExecutors.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										HashMap<String, Object> params = new HashMap<>();
										PrizeRecordDialog.showPrizeRecordWithImageTabs(getContext(), params, info);
									}
								});
								return;
							}
							AppExecutors.getInstance().runOnMainThread(new Runnable() {
								@Override
								public void run() {
									Map<String, Object> params = new HashMap<>();
									params.put("page_source", ItemAdapter.class.getCanonicalName());
									PrizeRecordDialog.showConfirmDialog(getContext(), params, new PrizeRecordDialog.Listener() {
										@Override
										public void onConfirm() {
											// Confirming switches MainActivity to the tab with
											// this name.
											MainActivity.getInstance().switchTab("抽奖");
										}
									});
								}
							});
						}
					});
				}
			}
		};

		// Both views share the listener, so tapping either one starts the same flow.
		viewHolder.exchangeButton.setOnClickListener(exchangeClickListener);
		viewHolder.picture.setOnClickListener(exchangeClickListener);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new SkinAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇〇88o8〇〇o, parent, false));
	}

	private Context getContext() {
		return this.context;
	}

	/**
	 * Maps quality 1 to 4 onto four icons and leaves the view untouched for any other value. A
	 * null cardQuality throws NullPointerException.
	 */
	public void setQualityIcon(AppCard card, ImageView qualityIcon) {
		if (card.cardQuality.intValue() == 1) {
			qualityIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
		} else if (card.cardQuality.intValue() == 2) {
			qualityIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
		} else if (card.cardQuality.intValue() == 3) {
			qualityIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
		} else if (card.cardQuality.intValue() == 4) {
			qualityIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView picture;
		public ImageView qualityIcon;
		public ImageView favoriteIcon;
		public TextView nameText;
		public TextView countText;
		public ImageView exchangeButton;
		public ImageView badge;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			this.picture = this.itemView.findViewById(R.id.o〇);
			this.qualityIcon = this.itemView.findViewById(R.id.oO);
			this.favoriteIcon = this.itemView.findViewById(R.id.o〇8〇);
			this.nameText = this.itemView.findViewById(R.id.o〇〇oO);
			this.countText = this.itemView.findViewById(R.id.O〇O0o〇0);
			this.exchangeButton = this.itemView.findViewById(R.id.O〇o88O0);
			this.badge = this.itemView.findViewById(R.id.oOo8O);
		}
	}
}
