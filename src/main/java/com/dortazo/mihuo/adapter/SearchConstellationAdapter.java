/*
 * Binds post search results to list rows, each showing the post's first picture, title, a type
 * badge, comment and praise counts, and a hidden bottom bar with share, favorite and praise
 * actions. Tapping a row's dot first collapses every bar registered in listForBottom, then opens
 * that row's bar if it was closed, so at most one registered bar stays open. Favorite state is
 * read from the MySelfInfo favorites and changed only after the server answers with errCode 0 in
 * collectPosts. Praise state lives in listForZan, loaded from PostZanDao: a tap raises the shown
 * count at once, records the id locally and then notifies the server without reading its reply.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchConstellationAdapter extends BaseAdapter {
	/**
	 * Favorite operation for the next collectPosts call, set by the favorite click handler just
	 * before calling it.
	 */
	private String OPType;
	private PostZanDao dao;
	/**
	 * Posts shown; praise counts in it are updated in place when the user praises a post.
	 */
	private List<PostInfo> infosList;
	/**
	 * Post ids already praised, as stored by PostZanDao; it decides whether a row's praise area is
	 * clickable.
	 */
	private List<String> listForZan;
	private Context context;
	/**
	 * Bottom bars of bound rows, collected so hindAllItemBottom can collapse all of them at once.
	 */
	private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();

	public SearchConstellationAdapter(List<PostInfo> infosList,
			Context mSearchConstellationActivity) {
		this.infosList = infosList;
		this.context = mSearchConstellationActivity;
		dao = (PostZanDao) DatabaseManager.getDAO("PostZanDao");
		if (listForZan != null)
			listForZan.clear();
		// Praised ids are read from the database once here; later praises are added both to the
		// database and to this list.
		listForZan = dao.getAllZanVideoid();

	}

	@Override
	public int getCount() {

		return infosList.size();

	}

	@Override
	public Object getItem(int position) {

		// getItem and getItemId carry no data; every handler looks posts up by position in
		// infosList directly.
		return null;

	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row finds its child views once and keeps them in a ViewHolder stored as its tag; a
		// recycled row reuses that holder, so every field below must be rebound for the current
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_constellationpost, null);
			holder = new ViewHolder();
			holder.iv_consetlationIconSearch = (ImageView) convertView
					.findViewById(R.id.iv_consetlationIconSearch);
			holder.iv_clickshowSearch = (ImageView) convertView
					.findViewById(R.id.iv_clickshowSearch);
			holder.iv_showPostState = (ImageView) convertView
					.findViewById(R.id.iv_showPostState);
			holder.iv_zanOfXZSearch = (ImageView) convertView
					.findViewById(R.id.iv_zanOfXZSearch);
			holder.iv_collectionOfXZSearch = (ImageView) convertView
					.findViewById(R.id.iv_collectionOfXZSearch);
			holder.tv_consetlationTitleSearch = (TextView) convertView
					.findViewById(R.id.tv_consetlationTitleSearch);
			holder.appraiseOfNUmSearch = (TextView) convertView
					.findViewById(R.id.appraiseOfNUmSearch);
			holder.tv_zanOfNUmSearch = (TextView) convertView
					.findViewById(R.id.tv_zanOfNUmSearch);
			holder.ll_showTableXZSearch = (LinearLayout) convertView
					.findViewById(R.id.ll_showTableXZSearch);
			holder.liner_appraiseOfXZSearch = (LinearLayout) convertView
					.findViewById(R.id.liner_appraiseOfXZSearch);
			holder.liner_zanOfXZSearch = (LinearLayout) convertView
					.findViewById(R.id.liner_zanOfXZSearch);
			holder.liner_collectionOfXZSearch = (LinearLayout) convertView
					.findViewById(R.id.liner_collectionOfXZSearch);
			holder.Liner_shareOfXZSearch = (LinearLayout) convertView
					.findViewById(R.id.Liner_shareOfXZSearch);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder viewHolder = holder;

		final int currentPosition = position;
		// Tagging the action views with the position lets the handlers find which post they belong
		// to after the row is bound.
		holder.iv_clickshowSearch.setTag(position);

		holder.Liner_shareOfXZSearch.setTag(position);

		holder.liner_collectionOfXZSearch.setTag(position);

		holder.liner_zanOfXZSearch.setTag(position);

		// Each bind registers the bar and collapses it, so a recycled row starts with its bar
		// hidden.
		listForBottom.add(holder.ll_showTableXZSearch);
		holder.ll_showTableXZSearch.setVisibility(View.GONE);

		// Types "3", "2" and "4" choose the hot, jing and up badges; other types make the badge
		// INVISIBLE so the layout keeps its space.
		if (infosList.get(position).getPostType().equals("3")) {
			holder.iv_showPostState.setVisibility(View.VISIBLE);
			holder.iv_showPostState.setImageResource(R.drawable.icon_hot);
		} else if (infosList.get(position).getPostType().equals("2")) {
			holder.iv_showPostState.setVisibility(View.VISIBLE);
			holder.iv_showPostState.setImageResource(R.drawable.icon_jing);
		} else if (infosList.get(position).getPostType().equals("4")) {
			holder.iv_showPostState.setVisibility(View.VISIBLE);
			holder.iv_showPostState.setImageResource(R.drawable.icon_up);
		} else {
			holder.iv_showPostState.setVisibility(View.INVISIBLE);
		}
		// Only the first picture is shown; a post without pictures hides the icon with GONE.
		if (infosList.get(position).getPostPics().size() != 0) {
			holder.iv_consetlationIconSearch.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					infosList.get(position).getPostPics().get(0),
					holder.iv_consetlationIconSearch);
		} else {
			holder.iv_consetlationIconSearch.setVisibility(View.GONE);
		}

		holder.tv_consetlationTitleSearch.setText(infosList.get(position)
				.getPostTitle());

		// Favorite icons are set only when the user's data is loaded.
		if (MySelfInfo.getInstance().isbHasData()) {

			if (MySelfInfo.getInstance().getFavPosts()
					.contains(infosList.get(position).getPostId())) {

				holder.iv_collectionOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));

			} 
			
			else {

				holder.iv_collectionOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));

			}

		}
		// The comment count must be a decimal integer string or Integer.valueOf throws. Above 9999
		// it is shown in units of 万, e.g. 12345 becomes 12345 / 10000.0 = 1.2345 and displays as
		// 1.2345万.
		int videoComments = Integer.valueOf(infosList.get(position)
				.getPostComments());
		if (videoComments > 9999) {

			holder.appraiseOfNUmSearch.setText(Double.valueOf(videoComments / 10000.0)
					+ "万");

		} else {

			holder.appraiseOfNUmSearch.setText(videoComments + "");

		}

		// Counts of 99 or more display as 99+; smaller ones show the stored string unchanged.
		if (Integer.valueOf(infosList.get(position).getPostPraises()) >= 99) {
			holder.tv_zanOfNUmSearch.setText("99+");
		} else {
			holder.tv_zanOfNUmSearch.setText(infosList.get(position)
					.getPostPraises());
		}

		// 展开或收起底部操作栏
		if ((Integer) holder.iv_clickshowSearch.getTag() == position) {

			// Opening a bar first collapses every registered bar; tapping an open bar's dot just
			// collapses them all.
			holder.iv_clickshowSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (viewHolder.ll_showTableXZSearch.getVisibility() == View.GONE) {

						hindAllItemBottom();

						viewHolder.ll_showTableXZSearch
								.setVisibility(View.VISIBLE);

					} else {

						hindAllItemBottom();

					}

				}

			});

		}

		// 分享
		if ((Integer) holder.Liner_shareOfXZSearch.getTag() == position) {

			holder.Liner_shareOfXZSearch
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Share text is the post content and the image its first picture, or
							// an empty string when it has none; CommonShare.ShareTimes is called
							// after startShare returns.
							String TitleUrl = "www.baidu.com";
							String text = infosList.get(currentPosition)
									.getPostContent();
							String commentText = "";
							String imagPath = infosList.get(currentPosition)
									.getPostPics().size() != 0 ? infosList
									.get(currentPosition).getPostPics().get(0)
									: "";
							String title = infosList.get(currentPosition)
									.getPostTitle();
							BaseSDKProxy.startShare(context, TitleUrl, text,
									commentText, imagPath, title);
							CommonShare.ShareTimes();

						}

					});

		}

		// 收藏
		if ((Integer) holder.liner_collectionOfXZSearch.getTag() == position) {

			holder.liner_collectionOfXZSearch
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Without user data no request is sent; UserIsLoading is built with
							// the context instead.
							if (!MySelfInfo.getInstance().isbHasData()) {

								new UserIsLoading(context);

							} else {

								// 取消收藏
								if (MySelfInfo
										.getInstance()
										.getFavPosts()
										.contains(
												infosList
														.get((Integer) viewHolder.liner_collectionOfXZSearch
																.getTag())
														.getPostId())) {

									// OPType "2" asks the server to remove the post from favorites
									// and "1" to add it. collectPosts reads the field once when
									// sending and keeps that value for the reply.
									OPType = "2";

									// The post id comes from the position stored in the favorite
									// area's tag, which is the position this row was last bound
									// to.
									collectPosts(
											infosList
													.get((Integer) viewHolder.liner_collectionOfXZSearch
															.getTag())
													.getPostId(), viewHolder);

									// 加入收藏
								} else {

									OPType = "1";

									collectPosts(
											infosList
													.get((Integer) viewHolder.liner_collectionOfXZSearch
															.getTag())
													.getPostId(), viewHolder);

								}

							}

						}

					});

		}

		// 点赞
		if ((Integer) holder.liner_zanOfXZSearch.getTag() == position) {

			holder.liner_zanOfXZSearch
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							for (int i = 0; i < listForZan.size(); i++) {

							}

							// Only posts not yet in listForZan are praised.
							if (!listForZan.contains(infosList.get(
									currentPosition).getPostId())) {

								viewHolder.iv_zanOfXZSearch
										.setImageResource(R.drawable.zan);

								// 直接加1更新
								int count = Integer.valueOf(
										infosList.get(currentPosition)
												.getPostPraises()).intValue() + 1;
								// The incremented count is written back to the post so a later
								// rebind shows it, e.g. "98" becomes 99 and shows 99, while "99"
								// becomes 100 and shows 99+.
								infosList.get(currentPosition).setPostPraises(count + "");
								if (count <= 99) {

									viewHolder.tv_zanOfNUmSearch
											.setText(count + "");

								} else {

									viewHolder.tv_zanOfNUmSearch.setText("99+");

								}

								// The area is disabled at once so repeated taps before a rebind
								// cannot increment again.
								viewHolder.liner_zanOfXZSearch
										.setClickable(false);

								// The id joins listForZan only when saveZan returns non-zero; the
								// server request below is sent either way.
								int i = dao.saveZan(infosList
										.get(currentPosition).getPostId());

								if (i != 0)

									listForZan.add(infosList.get(
											currentPosition).getPostId());

								// 网络请求
								zanPostXZ(infosList.get(currentPosition)
										.getPostId());

							}

						}

					});

			// Binding reflects stored praise state: praised posts get the zan icon and a disabled
			// area, others the default icon and an enabled area.
			if (listForZan.contains(infosList.get(position).getPostId())) {

				holder.iv_zanOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
				holder.liner_zanOfXZSearch.setClickable(false);

			} else {

				holder.iv_zanOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				holder.liner_zanOfXZSearch.setClickable(true);

			}

		}

		return convertView;

	}

	public void collectPosts(final String postId,
			final ViewHolder viewHolder) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("postId", postId));

		final String opType = OPType;

		params.add(new BasicNameValuePair("OPType", opType));

		ServerApi.request("c_client/collectionPostOP", params, null,

		new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object arg1) {

				// A null message is ignored; on errCode 0 the favorites set and the icon follow
				// the operation that was sent, and any other code leaves both unchanged.
				if (msg == null) {

					return;

				}

				switch (msg.errCode) {

				case 0:

					// 取消收藏
					if ("2".equals(opType)) {

						Log.i("--collectVideos-->", "2222");

						MySelfInfo.getInstance().getFavPosts().remove(postId);

						viewHolder.iv_collectionOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));

						// 加入收藏
					} else if ("1".equals(opType)) {

						Log.i("--collectVideos-->", "1111");

						MySelfInfo.getInstance().getFavPosts().add(postId);

						viewHolder.iv_collectionOfXZSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));

					}
					break;

				default:

					break;

				}

			}

		});

	}

	private void zanPostXZ(String postId) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("postId", postId));

		ServerApi.request("post/praise", params, null,

		new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object arg1) {

			}

		});

	}

	/**
	 * Hides every bar registered by getView, including those of rows that have scrolled off
	 * screen.
	 */
	private void hindAllItemBottom() {

		for (int i = 0; i < listForBottom.size(); i++) {

			listForBottom.get(i).setVisibility(View.GONE);

		}

	}

	/**
	 * Holds one row's child views, kept in the row's tag by getView.
	 */
	class ViewHolder {

		/**
		 * Shows the post's first picture; hidden when the post has none.
		 */
		ImageView iv_consetlationIconSearch;
		/** 展开底部操作栏的点 */
		ImageView iv_clickshowSearch;
		/** 帖子的状态 */
		ImageView iv_showPostState;
		/** 点赞图片 */
		ImageView iv_zanOfXZSearch;
		/** 收藏图片 */
		ImageView iv_collectionOfXZSearch;

		/** 内容的标题 */
		TextView tv_consetlationTitleSearch;
		/** 帖子的评论数量 */
		TextView appraiseOfNUmSearch;
		/** 点赞的数量 */
		TextView tv_zanOfNUmSearch;

		/** 底部的展示view */
		LinearLayout ll_showTableXZSearch;
		/** 评论linearlayout */
		LinearLayout liner_appraiseOfXZSearch;
		/** 点赞整个区域 */
		LinearLayout liner_zanOfXZSearch;
		/** 收藏整个区域 */
		LinearLayout liner_collectionOfXZSearch;
		/** 分享整个区域 */
		LinearLayout Liner_shareOfXZSearch;
	}

}
