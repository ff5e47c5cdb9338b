/*
 * Shows a feed of activity entries as an expandable list, with each activity as a group row and
 * its comments as child rows. When the hosting context is a MemberSettingActivity, an extra member
 * header sits at group 0, so every group position is shifted down by one before it is used to
 * index into items. While listener.loadingMore is set, a footer row is added after the last
 * activity. Binding that footer clears the flag and asks the listener for the next page. Head
 * icons load through ImageLoader, and each bitmap is matched back to its ImageView by tag.
 */
package com.pridanor.together.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CommentMsgBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.data.ActiveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled through one ViewHolder class that is stored in each row's tag, and clicks and
 * long presses are forwarded to the ShareLayoutHolder.
 */
public class ActiveListAdapter extends BaseExpandableListAdapter {

    /**
     * Public backing list of activities. setData refills this same list instead of replacing it,
     * so any outside reference to it stays current.
     */
    public ArrayList<ActiveResultBean> items = new ArrayList<ActiveResultBean>();
    private Context context;
    private ImageLoader imageLoader;
    private ShareLayoutHolder listener;
    private ExpandableListView expandableListView;
    /**
     * Both holder fields are overwritten at the start of every bind, so they only ever point at
     * the row being bound at that moment.
     */
    private ViewHolder childHolder = null;
    private ViewHolder groupHolder = null;
    /**
     * Recomputed on every getGroupCount call. The other methods read whatever value the most
     * recent count left here.
     */
    private boolean isMemberMode = false;

    /**
     * Any exception during setup is printed and swallowed, so imageLoader can stay null if its
     * construction fails.
     */
    public ActiveListAdapter(Context context, ShareLayoutHolder shareLayout, ExpandableListView expandableListView) {
        try {
            this.context = context;
            this.listener = shareLayout;
            this.expandableListView = expandableListView;
            imageLoader = new ImageLoader(context,
                    new ImageLoader.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(String tag, Bitmap bitmap) {
                            // The loader reports back by tag. The bitmap goes to whichever
                            // ImageView in the list carries that tag when loading finishes, so a
                            // recycled row that has been retagged does not receive a stale image.
                            ImageView image = (ImageView) ActiveListAdapter.this.expandableListView
                                    .findViewWithTag(tag);
                            // If no visible view carries the tag any more, the result is simply
                            // dropped.
                            if (image != null) {
                                if (bitmap != null) {
                                    image.setImageBitmap(bitmap);
                                } else {
                                    image.setImageResource(R.drawable.icon_default);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, after printing the error, when groupPosition is outside items.
     */
    public ActiveResultBean getActiveItem(int groupPosition) {
        ActiveResultBean bean = null;
        try {
            bean = items.get(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public Object getChild(int groudPosition, int childPosition) {
        return getComment(groudPosition, childPosition);
    }

    @Override
    public long getChildId(int groudPosition, int childPosition) {
        // Ids are plain positions. This fits hasStableIds returning false.
        return childPosition;
    }

    /**
     * Looks up the comment by raw index into items, so callers must already have removed the
     * member-header offset.
     */
    public CommentMsgBean getComment(int groudPosition, int childPosition) {
        ArrayList<CommentMsgBean> list = null;
        try {
            list = items.get(groudPosition).getCommentList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.get(childPosition);
    }

    @Override
    public View getChildView(final int groudPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // A view that has no tag is treated as not reusable and is inflated from scratch.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.comment_msg_list_item, parent, false);
                childHolder = new ViewHolder();
                childHolder.activeView1 = view.findViewById(R.id.container2);
                childHolder.time = (TextView) view.findViewById(R.id.comment_time);
                childHolder.nickName = (TextView) view.findViewById(R.id.nick_name);
                childHolder.msg = (TextView) view.findViewById(R.id.comment_msg);
                childHolder.commentBg = view.findViewById(R.id.commentBg);
                childHolder.headIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
                childHolder.divider = (ImageView) view.findViewById(R.id.hline);
                view.setTag(childHolder);
            } else {
                childHolder = (ViewHolder) view.getTag();
            }
            // Converts the list's group position to an index into items. For example, in member
            // mode group 3 maps to items.get(2).
            final int activePosition = groudPosition - (isMemberMode ? 1 : 0);
            final CommentMsgBean comment = getComment(activePosition, childPosition);
            // Stamps the parent activity's id onto the comment, so the listener knows which
            // activity a selected comment belongs to.
            comment.setActiveId(getActiveItem(activePosition).getId());
            final Device device = ToroApplication.userContext.getDeviceOrSelf(comment.getDeviceId());
            if (device != null) {
                view.setVisibility(View.VISIBLE); // a recycled row may have been hidden
                // The divider is reset to GONE first and then shown only on the last child, so a
                // recycled row does not carry over an old divider.
                childHolder.divider.setVisibility(View.GONE);
                // The first comment of a group gets its own background drawable, and every later
                // comment uses the second one.
                if (childPosition == 0) {
                    childHolder.commentBg.setBackgroundResource(R.drawable.friendactivity_comment_detail_list);
                } else {
                    childHolder.commentBg.setBackgroundResource(R.drawable.friendactivity_comment_detail_list2);
                }
                if (isLastChild) {
                    childHolder.divider.setVisibility(View.VISIBLE);
                }
                // The tag is the key the ImageLoader callback uses in findViewWithTag. It must be
                // set before loadImage so that a delayed bitmap lands on this icon.
                childHolder.headIcon.setTag(device.getHeadIcon());
                Bitmap cacheIcon = imageLoader.loadImage(device, 0, "", true, false, 1, "");
                // A non-null return is shown immediately. Otherwise the default icon stays until
                // the callback delivers a bitmap.
                if (cacheIcon != null) {
                    childHolder.headIcon.setImageBitmap(cacheIcon);
                } else {
                    childHolder.headIcon.setImageResource(R.drawable.icon_default);
                }
                childHolder.time.setText(TimeUtil.formatRelativeTime(context, comment.getTime()));
                childHolder.nickName.setText(device.getNickName());
                childHolder.msg.setText(comment.getMsg());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.leftMargin = CommonUtils.scaleDimen(context, 92);
                layoutParams.rightMargin = CommonUtils.scaleDimen(context, 15);
                childHolder.commentBg.setLayoutParams(layoutParams);
                childHolder.activeView1.setOnClickListener(listener);
                // A new listener is attached on every bind, so it always captures this row's
                // current comment and activity index.
                childHolder.activeView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // only the user's own comments react to a long press
                        if (comment.getDeviceId() == ToroApplication.userContext.getSelf().getDeviceId()) {
                            listener.selectedComment = comment;
                            listener.selectedActive = getActiveItem(activePosition);
                            listener.onCommentLongPress();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Comments whose device cannot be resolved are hidden instead of removed, so the
                // child count stays unchanged.
                view.setVisibility(View.GONE);
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groudPosition) {
        try {
            // Group positions past the activities, such as the footer, report no children.
            if (groudPosition - (isMemberMode ? 1 : 0) >= items.size()) {
                return 0;
            }
            // The member header at group 0 never has children.
            if (isMemberMode && groudPosition == 0) {
                return 0;
            }
            ArrayList<CommentMsgBean> list = items.get(groudPosition - (isMemberMode ? 1 : 0))
                    .getCommentList();
            return list != null ? list.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getActiveItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        try {
            // Member mode depends only on the type of the context, yet it is refreshed here on
            // each count.
            isMemberMode = context instanceof MemberSettingActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Activities plus the optional header plus the optional footer. For example, 5 activities
        // in member mode while loading gives 7 groups, with the footer at position 6.
        return items.size() + (isMemberMode ? 1 : 0) + (listener.loadingMore ? 1 : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // The header is inflated anew on every bind and handed to the activity to populate.
            // The recycled view is never reused here.
            if (isMemberMode && groupPosition == 0) {
                if (view != null && view.getTag() != null) {
                    groupHolder = (ViewHolder) view.getTag();
                }
                view = LayoutInflater.from(context).inflate(R.layout.member_head_layout, null, false);
                if (context instanceof MemberSettingActivity) {
                    ((MemberSettingActivity) context).setUpViews(view);
                }
                return view;
            }
            // Subtracting the footer from the count leaves the first position past the activities.
            // With the footer present, only the last row matches this test.
            if (groupPosition >= getGroupCount() - (listener.loadingMore ? 1 : 0)) {
                // footer row: starts loading the next page when pending
                view = LayoutInflater.from(context).inflate(R.layout.foot_view, null);

                LinearLayout loading = (LinearLayout) view.findViewById(R.id.myloading);
                if (listener.loadingMore) {
                    // The flag is cleared before loadMore, so one footer bind starts exactly one
                    // page load. The next getGroupCount then drops the footer row.
                    listener.loadingMore = false;
                    loading.setVisibility(View.VISIBLE);
                    listener.loadMore();
                } else {
                    loading.setVisibility(View.GONE);
                }
                return view;
            } else {
                // The header offset is removed before reading the activity, as in getChildView.
                final ActiveResultBean bean = getActiveItem(groupPosition - (isMemberMode ? 1 : 0));
                final Device device = ToroApplication.userContext.getDeviceOrSelf(bean.getDevice_id());
                // Only a tagged view is reused. A footer or header view has no tag, so in that
                // case a fresh activity row is inflated.
                if (view != null && view.getTag() != null) {
                    groupHolder = (ViewHolder) view.getTag();
                } else {
                    groupHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.active_item_view, parent, false);

                    groupHolder.msg = (TextView) view.findViewById(R.id.msg);
                    groupHolder.headIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
                    groupHolder.image = (ImageView) view.findViewById(R.id.image);
                    groupHolder.toMap = (ImageView) view.findViewById(R.id.toMap);
                    groupHolder.time = (TextView) view.findViewById(R.id.activeTime);
                    groupHolder.commentView = (ImageView) view.findViewById(R.id.comment_view);
                    groupHolder.activeView1 = view.findViewById(R.id.activeView1);
                    groupHolder.activeView2 = view.findViewById(R.id.activeView2);
                    groupHolder.bubbleTime = (TextView) view.findViewById(R.id.text_bubble_time);
                    groupHolder.bubbleWave = (ImageView) view.findViewById(R.id.img_bubble_wave);
                    groupHolder.audioProgress = view.findViewById(R.id.progressbar_audio_prepareing);
                    groupHolder.typeIcon = (ImageView) view.findViewById(R.id.typeImg);
                    groupHolder.location = (TextView) view.findViewById(R.id.activeLocation);
                    groupHolder.locationTopView = view.findViewById(R.id.activeLocationTopView);
                    view.setTag(groupHolder);
                }
                // If the activity's device cannot be resolved, the row is returned without
                // rebinding any of its fields.
                if (device != null) {
                    groupHolder.headIcon.setTag(device.getHeadIcon());
                    Bitmap cacheIcon = imageLoader.loadImage(device, 0, "", true, false, 1, "");
                    if (cacheIcon != null) {
                        groupHolder.headIcon.setImageBitmap(cacheIcon);
                    } else {
                        groupHolder.headIcon.setImageResource(R.drawable.icon_default);
                    }
                    if (device != null) {
                        groupHolder.headIcon
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping your own icon opens the personal settings
                                        // screen. Tapping anyone else's opens their member screen
                                        // with the Device serialized into a bundle.
                                        if (device.getDeviceId() != ToroApplication.userContext
                                                .getSelfId()) {
                                            Intent intent = new Intent(
                                                    context,
                                                    MemberSettingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("device",
                                                    device);
                                            intent.putExtra("device", bundle);
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context,
                                                    PersonalSettingActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                    }
                    groupHolder.time.setText(TimeUtil.formatDateTime(context, bean.getTime(), "MM-dd HH:mm"));
                    listener.loadImage(
                            bean.getFile(),
                            groupHolder.image);
                    // Only the part before the first comma of the type is parsed. For example,
                    // "1,3" gives type 1. A non-numeric value raises NumberFormatException, which
                    // is the only exception this method catches.
                    int type = Integer.valueOf(bean.getType().split(",")[0]).intValue();
                    if (type == 1) {
                        // The comment button carries the bean as its tag, so the shared listener
                        // can tell which activity was tapped.
                        groupHolder.commentView.setTag(bean);
                        groupHolder.commentView.setVisibility(View.VISIBLE);
                        groupHolder.commentView.setOnClickListener(listener);
                    } else {
                        groupHolder.commentView.setVisibility(View.INVISIBLE);
                    }
                    // An empty message is built once from the log and stored back on the bean, so
                    // later binds reuse it.
                    if ("".equals(bean.getMsg())) {
                        bean.setMsg(ActiveLog.getInstance(context).buildMessage(bean));
                    }
                    String msg = bean.getMsg();
                    if (!StringUtils.isEmpty(msg)) {
                        if (bean.getoLonlat() == null) {
                            groupHolder.msg.setText(msg);
                            groupHolder.msg.setVisibility(View.VISIBLE);
                            groupHolder.locationTopView
                                    .setVisibility(View.GONE);
                        } else {
                            // with a location the message is split by '#', the second part being the location
                            String[] messages = msg.split("#");
                            groupHolder.locationTopView
                                    .setVisibility(View.VISIBLE);
                            groupHolder.location.setText(messages[1]);
                            // Exactly two parts means there is a location with no message text, so
                            // only the location line is shown.
                            if (messages.length == 2) {
                                groupHolder.msg.setVisibility(View.GONE);
                            } else {
                                int indexOf = msg.substring(1)
                                        .indexOf("#");
                                groupHolder.msg.setText(msg
                                        .substring(indexOf + 3));
                                groupHolder.msg.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        groupHolder.msg.setVisibility(View.GONE);
                        groupHolder.locationTopView.setVisibility(View.GONE);
                    }
                    // Every activity row is forced into the same state: the first content view
                    // visible, and the alternate view and audio progress hidden.
                    groupHolder.activeView2.setVisibility(View.GONE);
                    groupHolder.activeView1.setVisibility(View.VISIBLE);
                    groupHolder.audioProgress.setVisibility(View.GONE);
                    groupHolder.locationTopView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    // The group is expanded each time it is bound, so comments are always shown
                    // under their activity.
                    listener.expandableListView.expandGroup(groupPosition);
                }
                return view;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Replaces the contents in place and then notifies the list to rebind.
     */
    public void setData(List<ActiveResultBean> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One holder type serves both row kinds. Child rows fill only the comment-related fields
     * (time, nickName, msg, commentBg, headIcon, divider, activeView1).
     */
    public class ViewHolder {
        public TextView msg;
        public ImageView headIcon;
        public TextView time;
        public ImageView image;
        public ImageView toMap;
        public TextView nickName;
        public ImageView commentView;
        public View activeView1;
        public View activeView2;
        public ImageView bubbleWave;
        public TextView bubbleTime;
        public View audioProgress;
        public ImageView typeIcon;
        public TextView location;
        public View locationTopView;
        public View commentBg;
        public ImageView divider;
    }
}
