package com.kj99.solritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with one pull-to-refresh header row at position 0 (callers subtract it from list
 * positions). Pulling the list down from its top past the header height and letting go shows
 * "refreshing" and calls the listener; onRefreshComplete hides the header again.
 */
public class HeadListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * The header follows the finger at a third of its travel.
	 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTv;
	private int headHeight;

	private int state = DONE;
	/**
	 * True while a gesture that began with the list at its top is being followed.
	 */
	private boolean isRecorded;
	private int startY;

	private OnRefreshListener refreshListener;

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		headHeight = (int) (50 * density);

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headView.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tipsTv = new TextView(context);
		tipsTv.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams tipsLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headHeight);
		tipsLp.leftMargin = (int) (8 * density);
		headView.addView(tipsTv, tipsLp);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// Not selectable: a tap on the header reaches no OnItemClickListener.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	/**
	 * Pulling refreshes only once a listener is set.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header. Harmless when no refresh is running.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	/**
	 * Shows the header in its refreshing state without calling the listener. Calling it again
	 * while refreshing changes nothing.
	 */
	public void showHeader() {
		if (state != REFRESHING) {
			state = REFRESHING;
			changeHeaderView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// The list may reach its top only during the gesture.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					int pull = (y - startY) / RATIO;
					int newState = pull <= 0 ? DONE
							: (pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					if (newState != state) {
						state = newState;
						changeHeaderView();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Keeps the growing header in view instead of scrolling the rows.
						setSelection(0);
						headView.setPadding(0, pull - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				isRecorded = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets text and progress for the state; hidden (DONE) and refreshing also fix the header's
	 * height, the pulling states leave it to the finger.
	 */
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("松开刷新");
			break;
		case REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			tipsTv.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
