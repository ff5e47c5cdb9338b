package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CommentMsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ShareResponse;
import com.pridanor.together.application.ToroApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The family moments feed of ShareActivity: holds its views, pages the feed (share) into an
 * ActiveListAdapter, and adds (comment button, then the popup) or deletes (long press on an own
 * comment) comments. A long press on a post sends it to WeChat through ShareActivity.
 */
public class ShareLayoutHolder implements View.OnClickListener {

	private Activity context;
	private View rootView;
	private ActiveListAdapter adapter;
	private EditText commentInput;

	public ExpandableListView expandableListView;
	/**
	 * The comment input; ShareActivity hides it on back.
	 */
	public View popupView;
	/**
	 * Set while the server has more pages; the adapter then shows a footer that calls loadMore.
	 */
	public boolean loadingMore = false;
	public CommentMsgBean selectedComment;
	public ActiveResultBean selectedActive;

	/**
	 * what 1: first page, 2: next page (obj ShareResponse); 3: comment added or deleted (obj response).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				TogetherResponse response = (TogetherResponse) msg.obj;
				if (response == null || !response.isSuccess()) {
					Toast.makeText(context, response == null ? context.getString(R.string.refresh_failed)
							: response.getErrorMessage(context), Toast.LENGTH_SHORT).show();
					return;
				}
				if (msg.what == 3) {
					refresh();
					return;
				}
				ShareResponse share = (ShareResponse) response;
				List<ActiveResultBean> items = new ArrayList<ActiveResultBean>();
				if (msg.what == 2) {
					items.addAll(adapter.items);
				}
				if (share.getActiveResults() != null) {
					items.addAll(share.getActiveResults());
				}
				loadingMore = share.getHasNext() == 1;
				adapter.setData(items);
				// expanded here too, so comments are laid out on the first pass
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public ShareLayoutHolder(Activity context, int layoutRes) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(layoutRes, null);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.active_list);
		popupView = rootView.findViewById(R.id.comment_popup);
		commentInput = (EditText) rootView.findViewById(R.id.comment_input);
		rootView.findViewById(R.id.comment_send).setOnClickListener(this);
		adapter = new ActiveListAdapter(context, this, expandableListView);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// only a post's row holds msg: comments and the footer don't react
				TextView msg = (TextView) view.findViewById(R.id.msg);
				if (msg != null) {
					onPostLongPress(view, msg);
				}
				return msg != null;
			}
		});
	}

	/**
	 * Offers the post's text, or its picture when it shows one, to a WeChat chat (0) or the
	 * Timeline (1), in the order of the app's own share dialog.
	 */
	private void onPostLongPress(View row, TextView msg) {
		final String text = msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "";
		ImageView image = (ImageView) row.findViewById(R.id.image);
		final Bitmap picture = image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
		new AlertDialog.Builder(context).setTitle(R.string.tab_share)
				.setItems(R.array.share_scenes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// shareToWeChat recycles the bitmap it is given, so it gets a copy
						ShareActivity.instance.shareToWeChat(which, text,
								picture == null ? null : picture.copy(picture.getConfig(), false));
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}

	public View getRootView() {
		return rootView;
	}

	private void loadPage(final int what, final long time) {
		new Thread() {
			public void run() {
				ShareResponse response = null;
				try {
					response = RequestFactory.share(ToroApplication.userContext.getSelf(), 0, 0, time);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(what, response));
				}
			}
		}.start();
	}

	public void refresh() {
		loadPage(1, 0);
	}

	public void loadMore() {
		int size = adapter.items.size();
		loadPage(2, size == 0 ? 0 : adapter.items.get(size - 1).getTime());
	}

	public void onCommentLongPress() {
		new AlertDialog.Builder(context).setMessage(R.string.delete_comment)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final ActiveResultBean active = selectedActive;
						final CommentMsgBean comment = selectedComment;
						new Thread() {
							public void run() {
								TogetherResponse response = null;
								try {
									response = RequestFactory.commentDelete(ToroApplication.userContext.getSelf(),
											active.getDevice_id(), active.getId(), comment.getTime());
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									handler.sendMessage(handler.obtainMessage(3, response));
								}
							}
						}.start();
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0 || "null".equals(url)) {
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setTag(url);
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							// a recycled row may show another item by now
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_view:
			selectedActive = (ActiveResultBean) v.getTag();
			commentInput.setText("");
			popupView.setVisibility(View.VISIBLE);
			commentInput.requestFocus();
			break;
		case R.id.comment_send:
			final String text = commentInput.getText().toString().trim();
			if (text.length() == 0 || selectedActive == null) {
				Toast.makeText(context, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
				return;
			}
			final ActiveResultBean active = selectedActive;
			popupView.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					TogetherResponse response = null;
					try {
						response = RequestFactory.commentAdd(ToroApplication.userContext.getSelf(),
								active.getDevice_id(), active.getId(), text);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(handler.obtainMessage(3, response));
					}
				}
			}.start();
			break;
		default:
			popupView.setVisibility(View.GONE);
			break;
		}
	}
}
