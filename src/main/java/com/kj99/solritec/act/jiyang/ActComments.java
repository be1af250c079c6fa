/*
 * Shows a shop's comments in a pull-to-refresh list, paged from ShopAPI by a lastId cursor. The
 * list starts from comments cached for the shop, and no request is made on creation. A refresh
 * resets lastId to -1 and loads the first page, which replaces both the list and the cache. The
 * footer row's moreItem fetches the next page and appends it. tsGetCommentList moves the cursor
 * and the hasMore flag, which the footer reads through getHasMore, and the adapter draws one row
 * per comment plus that footer.
 */
package com.kj99.solritec.act.jiyang;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.jiyang.R;

import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.bean.Comment;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.cache.CacheComments;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.MoreView;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActComments extends BaseAct implements HeadListView.OnRefreshListener {

    @InjectView(R.id.hlv)
    private HeadListView      hlv;
    /**
     * May be null when nothing is cached; both the adapter and the reply handler allow for that.
     */
    private ArrayList<Comment> comments;
    private Shop               shop;
    private MoreView           moreView;
    private AdapComment        commentAdap;
    private boolean            hasMore = true;
    /**
     * Id of the last comment loaded, sent as the paging cursor; -1 asks for the first page.
     */
    private long               lastId  = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_act_comments);
        shop = (Shop) getIntent().getSerializableExtra("shop");
        comments = new CacheComments(getContext()).getComments(shop.getShopId());
        moreView = new BgMoreView() {

            @Override
            public boolean getHasMore() {
                return hasMore;
            }

            @Override
            public void moreItem() {
                getComments();
            }

            @Override
            public Context getContext() {
                return getApplicationContext();
            }
        };
        commentAdap = new AdapComment();
        hlv.setAdapter(commentAdap);
        hlv.setonRefreshListener(this);
    }

    private void updateLastId(ArrayList<Comment> page) {
        // A null or empty page ends paging and leaves the cursor where it was.
        hasMore = page != null && !page.isEmpty();
        if (hasMore) {
            // If a page's last comment has id 21, the next request passes 21.
            lastId = page.get(page.size() - 1).getId();
        }
    }

    @Override
    public void onRefresh() {
        lastId = -1;
        getComments();
    }

    private void getComments() {
        new ShopAPI(getContext()).getShopComments(shop.getShopId(), lastId, getHttpCallBack());
    }

    @HttpMethod(30)
    protected void tsGetCommentList(HttpTask task) {
        String json = task.getJson();
        log(json);
        try {
            JSONObject jo = new JSONObject(json);
            if (backResult(jo)) {
                JSONArray ja = backDataArray(jo);
                ArrayList<Comment> page = JsonUtils.jsonArrayToBeans(Comment.class, ja);
                // A cursor of -1 or a missing list marks a first page, so only later pages are
                // appended. First pages replace the list and are cached.
                if (comments != null && lastId >= 0) {
                    try {
                        comments.addAll(page);
                    } catch (Exception e) {
                        exception(e);
                    }
                } else {
                    comments = page;
                    new CacheComments(getContext()).cacheComments(page, shop.getShopId());
                }
                updateLastId(page);
            } else {
                // A failed result stops the footer from asking for more.
                hasMore = false;
            }
            commentAdap.notifyDataSetChanged();
        } catch (Exception e) {
            exception(task, e);
        }
        // Ends the refresh animation even when parsing failed.
        hlv.onRefreshComplete();
    }

    private class AdapComment extends BaseAdap {

        @Override
        public int getCount() {
            // The extra position is the footer, so with no comments the count is 1 and only the
            // footer shows.
            return comments == null ? 1 : comments.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            log("count:" + getCount());
            if (position == getCount() - 1) {
                return moreView.moreView();
            }

            // A recycled view may be the footer, which has no userNameTv, so it is replaced with a
            // fresh item view.
            if (convertView == null || convertView.findViewById(R.id.userNameTv) == null) {
                convertView = inflate(R.layout.a_act_comments_list_item);
            }

            Comment comment = comments.get(position);
            log(comment);

            ImageView avatarIv = findImageViewById(R.id.avatarIv, convertView);
            TextView userNameTv = findTextViewById(R.id.userNameTv, convertView);
            TextView commentTv = findTextViewById(R.id.commentTv, convertView);

            setImageViewBg(avatarIv, comment.getAvatar(), R.drawable.default_avatar_pet);
            String name = comment.getName();
            log("name:" + name);
            log("userNameTv:" + (userNameTv == null));
            setText(userNameTv, comment.getName());
            setText(commentTv, comment.getContent());
            return convertView;
        }
    }

    public void clickReturn(View view) {
        closeAct();
    }
}
