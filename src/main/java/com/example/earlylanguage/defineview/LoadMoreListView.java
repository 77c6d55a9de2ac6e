package com.example.earlylanguage.defineview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks its listener for more once the last item comes into view; it asks again only after
 * setLoadCompleted.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onloadMore();
	}

	private OnLoadMoreListener listener;
	private boolean loading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	public void setLoadCompleted() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && listener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			listener.onloadMore();
		}
	}
}
