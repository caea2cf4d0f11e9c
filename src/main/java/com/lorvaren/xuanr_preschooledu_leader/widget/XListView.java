/*
 * Adds pull-to-refresh and load-more to ListView by tracking raw touch movement. Dragging down
 * while position 0 is visible grows the header to a damped share of the drag; releasing past the
 * threshold sets the refreshing state and calls onRefresh. A tap on the footer, or a release
 * pulled up while the last item is visible, calls onLoadMore. The owner ends each round with
 * stopRefresh or stopLoadMore, which clear the flags that block repeat calls. The scroll callback
 * is kept for the list itself and forwarded to any listener set from outside.
 */
package com.lorvaren.xuanr_preschooledu_leader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。头部总在位置0（下拉刷新关闭时高度为0），
 * 底部“查看更多”在开启上拉加载时显示，点击或在底部上拉即加载
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Threshold in dp, multiplied by density at each use: with density 2 it is 120 px of header,
	 * which takes a 216 px downward drag after the 1.8 damping.
	 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private TextView mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mLastY = -1;
	/**
	 * Item count from the last onScroll, header and footer included; the load-more check compares
	 * the last visible position against it.
	 */
	private int mTotalItemCount;
	private final float density;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 头部内容放在容器中，容器随内容的高度（0时不占位）
		mHeaderView = createLabel(context, "下拉刷新");
		mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.addView(mHeaderView);
		// Starts collapsed, so the header takes no space until it is pulled.
		setHeaderHeight(0);
		addHeaderView(mHeaderContainer, null, false);
		mFooterView = createLabel(context, "查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers through super, because the overridden setOnScrollListener only stores an
		// outside listener for forwarding.
		super.setOnScrollListener(this);
	}

	private TextView createLabel(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setTextColor(0xFF666666);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		return view;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		mHeaderView.setVisibility(height > 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter is set, so later setAdapter calls reuse it;
		// its visibility follows the current load flag.
		if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
			mFooterView.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterView.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Keeps a second tap or pull from calling onLoadMore again until stopLoadMore clears the
		// flag.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && deltaY > 0) {
				// The header follows the drag at 1/1.8 of its length, so a 180 px drag shows 100
				// px.
				setHeaderHeight((int) (deltaY / 1.8f));
				mHeaderView.setText(deltaY / 1.8f > PULL_DISTANCE * density ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float pulled = ev.getRawY() - mLastY;
			mLastY = -1;
			// A refresh already running is never restarted by a new pull.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& pulled / 1.8f > PULL_DISTANCE * density) {
				mPullRefreshing = true;
				mHeaderView.setText("正在刷新...");
				setHeaderHeight((int) (48 * density));
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// The upward pull uses the raw distance without damping and counts only when the last
			// visible position is the final item of the last onScroll count.
			if (getLastVisiblePosition() == mTotalItemCount - 1 && -pulled > PULL_DISTANCE * density) {
				startLoadMore();
			}
			break;
		}
		// The event always goes on to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
