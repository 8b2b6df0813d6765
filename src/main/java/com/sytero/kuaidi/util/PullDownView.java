/*
 * Wraps a ListView built here in a vertical layout, with a pull header above the list and a
 * loading footer inside it. dispatchTouchEvent measures downward drags made while the list sits at
 * its top and starts a refresh on release. Scroll-idle events start a fetch for more rows near the
 * end. The shared loading flag allows only one request at a time, and the host must call a notify
 * method when its work ends.
 */
package com.sytero.kuaidi.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytero.kuaidi.view.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a header that refreshes it when pulled down past its top and let go, and a footer
 * that shows while more rows are fetched at its end.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/** How far, in pixels, the list must be pulled before letting go refreshes it. */
	private static final int RELEASE_DISTANCE = 120;

	private final View header, footer;
	private final ImageView headerArrow;
	private final TextView headerText, headerDate;
	private final ListView listView;
	private OnPullDownListener listener;
	private boolean autoFetchMore;
	private int fetchIndex;
	/**
	 * Starts true, so pulls and auto-fetch are ignored until the host calls one of the notify
	 * methods after its first load.
	 */
	private boolean loading = true;
	private float downY;
	/**
	 * Holds the last downward distance measured while the finger was below downY with the list at
	 * its top. It is reset on each down and each release.
	 */
	private int pulled;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		headerArrow = (ImageView) header.findViewById(R.id.pulldown_header_arrow);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		header.setVisibility(GONE);
		addView(header);
		listView = new ListView(context);
		footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		// Adds a non-selectable footer before getListView can hand the list out, so the footer
		// precedes any adapter.
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	/** When on, stopping with the last visible row within index rows of the end asks for more. */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		fetchIndex = index;
	}

	public void notifyDidLoad() {
		loading = false;
	}

	public void notifyDidRefresh() {
		loading = false;
		headerDate.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		headerArrow.setVisibility(VISIBLE);
		header.findViewById(R.id.pulldown_header_loading).setVisibility(GONE);
		header.setVisibility(GONE);
	}

	public void notifyDidMore() {
		loading = false;
		footer.findViewById(R.id.pulldown_footer_loading).setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer counts in getCount. With 20 rows and fetchIndex 1 the count is 21, so a fetch
		// starts once the last visible position reaches 20, the footer itself. With fetchIndex 2
		// it starts when row 19 shows.
		if (scrollState == SCROLL_STATE_IDLE && autoFetchMore && !loading && listener != null
				&& view.getLastVisiblePosition() >= view.getCount() - fetchIndex) {
			loading = true;
			footer.findViewById(R.id.pulldown_footer_loading).setVisibility(VISIBLE);
			listener.onMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a down at y 300 followed by a move to 450 gives pulled 150, past the
			// 120 threshold, so the arrow turns up and the text asks for release.
			if (!loading && listAtTop() && event.getY() > downY) {
				pulled = (int) (event.getY() - downY);
				boolean release = pulled >= RELEASE_DISTANCE;
				header.setVisibility(VISIBLE);
				headerArrow.setImageResource(release ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
				headerText.setText(release ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh needs both the distance and a listener. A short pull just hides the header
			// again, while during loading the header is left as it is.
			if (!loading && pulled >= RELEASE_DISTANCE && listener != null) {
				loading = true;
				headerArrow.setVisibility(GONE);
				header.findViewById(R.id.pulldown_header_loading).setVisibility(VISIBLE);
				headerText.setText(R.string.refreshing);
				listener.onRefresh();
			} else if (!loading) {
				header.setVisibility(GONE);
			}
			pulled = 0;
			break;
		}
		// The event is always passed on, so the list still scrolls and takes clicks while the
		// header tracks the drag.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * An empty list counts as at its top. Otherwise the first row must be position 0 and must not
	 * be scrolled above the list's edge.
	 */
	private boolean listAtTop() {
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}
}
