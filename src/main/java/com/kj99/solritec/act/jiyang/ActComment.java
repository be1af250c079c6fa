/*
 * Lets the user rate an order from one to five stars and write a comment, then posts both through
 * OrderAPI. Once the server accepts it, the screen closes with an OK result carrying the order id
 * and a status of "ok". All five star buttons route to clickStar, which keeps score as a
 * zero-based index that clickSubmit reads. Submitting is refused until both a star and some text
 * are given.
 */
package com.kj99.solritec.act.jiyang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.OrderAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActComment extends BaseAct {

    @InjectView(R.id.contentEt)
    private EditText contentEt;

    private ArrayList<ImageButton> starIbs;

    private long orderId;
    /**
     * Zero-based index of the chosen star; -1 means none has been picked yet, and clickSubmit
     * rejects that.
     */
    private int  score = -1;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_comment);
        // Stays -1 when the caller passes no order_id extra.
        orderId = getIntent().getLongExtra("order_id", -1);
        // List order must match the star indexes 0 to 4 used by clickStar.
        starIbs = new ArrayList<ImageButton>();
        starIbs.add(findImageButtonById(R.id.startOneIb));
        starIbs.add(findImageButtonById(R.id.startTwoIb));
        starIbs.add(findImageButtonById(R.id.startThreeIb));
        starIbs.add(findImageButtonById(R.id.startFourIb));
        starIbs.add(findImageButtonById(R.id.startFiveIb));
    }

    public void clickSubmit(View v) {
        if (score < 0) {
            toast("请评分");
            return;
        }

        String content = contentEt.getText().toString();
        if (StrUtils.isEmpty(content)) {
            toast("请填入评论");
            return;
        }

        // The index is shifted into the 1-5 range here: tapping the third star gives score 2,
        // which is sent as 3.
        new OrderAPI(getContext()).getSendComment(orderId, score + 1, content, getHttpCallBack());
    }

    @HttpMethod(65)
    protected void tsSendComment(HttpTask task) {
        String json = task.getJson();
        try {
            JSONObject jo = new JSONObject(json);
            // backResult decides success from the parsed reply; on failure its message is shown
            // and the screen stays open.
            if (backResult(jo)) {
                toast("评论已成功");
                Intent intent = new Intent();
                intent.putExtra("order_id", orderId);
                intent.putExtra("status", "ok");
                closeActForResultOk(intent);

            } else {
                toast(backMessage(jo));
            }

        } catch (Exception e) {
            exception(e);
            toast("评论失败");
        }
    }

    public void clickReturn(View view) {
        closeAct();
    }

    public void clickStarOne(View view) {
        clickStar(0);
    }

    public void clickStarTwo(View view) {
        clickStar(1);
    }

    public void clickStarThree(View view) {
        clickStar(2);
    }

    public void clickStarFour(View view) {
        clickStar(3);
    }

    public void clickStarFive(View view) {
        clickStar(4);
    }

    private void clickStar(int index) {
        // Fills every star up to and including index and empties the rest, so clickStar(2) shows
        // three full and two empty stars.
        score = index;
        for (int i = 0; i < starIbs.size(); i++) {
            ImageButton imageButton = starIbs.get(i);
            if (i <= index) {
                setImageViewBg(imageButton, R.drawable.icon_comment_star_full);
            } else {
                setImageViewBg(imageButton, R.drawable.icon_comment_star_empty);
            }
        }
    }
}
