/*
 * Wraps a P2RListViewCustom and pages JSON rows from a PagedDataSource into a JsonListAdapter.
 * setDataSource creates the adapter and calls refresh, which sets page to 1; a pull from the end
 * increments page, and every request hands onPageLoaded back as the callback. onPageLoaded clears
 * the rows on page 1, appends new rows, shows the empty views and steps page back after an empty
 * later page. It also attaches or removes the end-of-list footer and shadow header while narrowing
 * or restoring the pull mode. A context that implements LoadCallback gets showLoading before the
 * first load and hideLoading after every load.
 */
package net.rentavel.comm.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;

import org.json.JSONObject;

// Paged pull-to-refresh list view
public class P2RListView extends LinearLayout {
	/**
	 * Library list wrapper whose refreshable view is listView; its mode and refresh completion are
	 * driven from here.
	 */
	private P2RListViewCustom pullView;
	private View headerView;
	/**
	 * Built in initView but attached to the list only by onPageLoaded.
	 */
	private View footerView;
	private TextView footText;
	
	private ListView listView;
	private JsonListAdapter adapter;
	private View emptyView;
	private View customEmptyView;
	private Context context;
	// mode: 0 = both, 1 = pull from start, 2 = pull from end, 3 = disabled
	private int mode, page;
	private PagedDataSource dataSource;
	private int pageSize=10;
	/**
	 * True while footerView, and headerView if there is one, are attached; the two are always
	 * added and removed together.
	 */
	private boolean footerAdded=false;
	/**
	 * Set by the first onPageLoaded and never cleared, so refresh shows the host's loading state
	 * only before that.
	 */
	private boolean firstLoadDone=false;
	private boolean pendingScroll=false;

	private void applyStartMode(){
		// Narrower mode used when no further pages are wanted: pull-from-end goes away, and modes
		// 2 and 3 disable pulling entirely.
		pullView.setMode((mode==2 || mode==3)?
			         Mode.DISABLED : Mode.PULL_FROM_START);
	}

	private void onPageLoaded(List<JSONObject> list) {
		firstLoadDone=true;
		// Captured before page may be decremented below, so the footer check sees the page that
		// was actually requested.
		final int curPage=page;
		try {
            // A fresh first page replaces all rows; later pages append.
            if (curPage == 1) adapter.clear();
            if (list == null || list.isEmpty()) {
                if (page == 1) {
                    if (emptyView != null) {
                        listView.setEmptyView(emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (customEmptyView != null)
                        customEmptyView.setVisibility(View.VISIBLE);
                    // With nothing to show, pulling up for more is turned off.
                    applyStartMode();
                }
                // Steps back so the next pull-up asks for the same page again; e.g. an empty page
                // 3 leaves page at 2, and the next pull requests 3.
                if (page > 1) page--;
            } else {
                adapter.addAll(list);
                if (null != customEmptyView) {
                    customEmptyView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Ends the spinner even when updating the rows throws.
            pullView.onRefreshComplete();
        }
		try { adapter.notifyDataSetChanged(); } catch (Exception ignored) { }
		try { dataSource.onDataChanged(); } catch (Exception ignored) { }
		if (pendingScroll) { scrollToTop(); pendingScroll=false; }

		try {
			if (null != footerView) {
				// In mode 1, and in mode 3 with a shadow header, the footer is attached after the
				// first load and never removed.
				if (mode == 1
						|| (mode == 3 && null != headerView)) {
					if (!footerAdded) {
						listView.addFooterView(footerView);
						if (null != headerView) {
							listView.addHeaderView(headerView);
						}
						footerAdded = true;
					}
				} else {
					// End of data: a later page came back empty, or a page held fewer rows than
					// pageSize; e.g. with pageSize 10, a page of 7 rows attaches the footer.
					if ((curPage > 1 && (null == list || list.isEmpty()))
							|| (null != list && !list.isEmpty() && list.size() < pageSize)) {
						if (!footerAdded) {
							listView.addFooterView(footerView);
							if (null != headerView) {
								listView.addHeaderView(headerView);
							}
							footerAdded = true;
							applyStartMode();
						}
					} else if (footerAdded) {
						// A full page after the footer was shown, as after a pull-down refresh,
						// removes it and restores the configured mode.
						listView.removeFooterView(footerView);
						if (null != headerView) {
							listView.removeHeaderView(headerView);
						}
						footerAdded = false;
						applyMode();
					} else if (null != list && !list.isEmpty()) {
						// A full page after an empty first page brings pull-from-end back.
						applyMode();
					}
				}
			}
		} catch (Exception ignored) { }
		// Runs after every load, whatever its result.
		try { if (context instanceof LoadCallback) ((LoadCallback) context).hideLoading(); } catch (Exception ignored) { }
	}

	public P2RListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pulltorefresh_listview, this, true);

		// Unset attributes keep the defaults: mode 0 (both), pageSize 10, no divider and no empty
		// image.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.P2RListView);
		int emptyResId = a.getResourceId(R.styleable.P2RListView_empty, 0);
		mode = a.getInt(R.styleable.P2RListView_mode, 0);
		int dividerId = a.getResourceId(R.styleable.P2RListView_divider, 0);
		int dividerHeight = (int) a.getDimension(R.styleable.P2RListView_dividerHeight, 0);
		String footerText = a.getString(R.styleable.P2RListView_footerText);
		boolean isFooterBg = a.getBoolean(R.styleable.P2RListView_footerShadow, false);
		int padTop = (int) a.getDimension(R.styleable.P2RListView_footerTop, 0);
		int padTopHead = (int) a.getDimension(R.styleable.P2RListView_headerViewTop, 0);
		int ps = a.getInteger(R.styleable.P2RListView_pageSize, 0);
		if (ps > 0) pageSize = ps;

		a.recycle();

		pullView = findViewById(R.id.list_view);
		listView = pullView.getRefreshableView();
		// Needs pullView found first; onPageLoaded may later narrow this mode.
		applyMode();
		listView.setFastScrollEnabled(false);
		pullView.setShowIndicator(false);

		// The empty image is centred in a full-size frame, which is shown only when page 1 comes
		// back empty.
		if (emptyResId > 0) {
			FrameLayout emptyFrame = new FrameLayout(context);
			emptyFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageView img = new ImageView(context);
			img.setBackgroundResource(emptyResId);
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageParams.gravity = Gravity.CENTER;
			img.setLayoutParams(imageParams);
			emptyFrame.addView(img);
			emptyView = emptyFrame;
		}

		int padding=0;
		if (dividerId > 0) {
			listView.setDivider(ContextCompat.getDrawable(getContext(), dividerId));
			listView.setDividerHeight(dividerHeight>0?dividerHeight:1);
			if (dividerHeight > 0) {
				// Twice the divider height, later subtracted from the footer's top padding.
				padding = dividerHeight * 2;
			}
		}

		// An explicit empty string skips both footer and shadow header; otherwise the built-in
		// text is used whenever StringUtil.isEmpty reports footerText empty.
		if (!"".equals(footerText)) {
			footText = new TextView(context);
			footText.setText(StringUtil.isEmpty(footerText)?"我是有底线的":footerText);
			footText.setTextColor(getResources().getColor(R.color.light_gray));
			footText.setTextSize(12);
			footText.setGravity(Gravity.CENTER);
			int paddingTop = DisplayUtil.dp2px(25);
			// Top padding starts at 25dp and is reduced by the divider padding, then by footerTop,
			// never below zero; e.g. if 25dp were 50px, dividerHeight 4 and footerTop 10 give
			// 50-8-10=32.
			if (padding > 0) paddingTop = paddingTop >= padding ? paddingTop - padding : 0;
			if (padTop > 0) {
				if (paddingTop > padTop) paddingTop-=padTop; else paddingTop=0;
			}
			footText.setPadding(0, paddingTop, 0, DisplayUtil.dp2px(25));
			StringUtil.setClick(footText, null);

			if (isFooterBg) {
				FrameLayout footerFrame = new FrameLayout(context);
				footerFrame.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				FrameLayout footerShadow = new FrameLayout(context);
				FrameLayout.LayoutParams shadowParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(20));
				// The negative top margin pulls the 20dp shadow 10dp above the footer's own top.
				shadowParams.setMargins(0, -DisplayUtil.dp2px(10), 0, 0);
				footerShadow.setLayoutParams(shadowParams);
				footerShadow.setBackgroundResource(R.drawable.bg_shadow);
				footerFrame.addView(footerShadow);

				footText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				footerFrame.addView(footText);
				footerView = footerFrame;

				FrameLayout headerFrame = new FrameLayout(context);
				headerFrame.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(10)));
				FrameLayout headerShadow = new FrameLayout(context);
				headerShadow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(20)));
				headerShadow.setBackgroundResource(R.drawable.bg_shadow);
				headerFrame.addView(headerShadow);

				// When headerViewTop is set, a spacer of that height sits above the 10dp shadow
				// header.
				if (padTopHead <= 0) headerView = headerFrame;
				else {
					LinearLayout headerColumn = new LinearLayout(context);
					headerColumn.setOrientation(LinearLayout.VERTICAL);

					View view = new View(context);
					view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, padTopHead));

					headerColumn.addView(view);
					headerColumn.addView(headerFrame);
					headerView = headerColumn;
				}

			} else {
				footText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				footerView = footText;
			}
		}

		// onPullUpToRefresh() loads the next page. onPullDownToRefresh() reloads from page 1.
		pullView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page advances before the request; onPageLoaded steps it back if the page is
				// empty.
				page++;
				requestPage();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
	}

	private void applyMode() {
		// 0, or any value other than 1 to 3, maps to BOTH.
		pullView.setMode(mode==1?Mode.PULL_FROM_START:
				(mode==2?Mode.PULL_FROM_END:
						(mode==3?Mode.DISABLED:Mode.BOTH)));
	}

	private boolean requestPage() {
		// Each page's result comes back through onPageLoaded; the source's boolean goes back to
		// refresh.
		return dataSource.requestPage(page, this::onPageLoaded);
	}

	public void addHeaderView(View view){
		try {listView.addHeaderView(view);} catch (Exception ignored) { }
	}

	public int getDataSize(){
		// 0 before setDataSource.
		return adapter == null ? 0 : adapter.getCount();
	}

	public void hideEmptyViews(){
		if (null != emptyView) emptyView.setVisibility(View.GONE);
		if (null != customEmptyView) customEmptyView.setVisibility(View.GONE);
	}
	
	public void setDataSource(Context context, PagedDataSource callback) {
		dataSource = callback;
		// Replaces any earlier adapter and loads page 1 at once; refresh and paging need this call
		// first.
		adapter = new JsonListAdapter(context, callback.getLayoutRes(), callback);
		pullView.setAdapter(adapter);
		refresh();
	}
	
	public ListView getListView() {
		return listView;
	}
	
	public final State getState() {
		if (pullView == null)
			return State.RESET;
		else
			return pullView.getState();
	}
	
	public boolean isReset() {
		return State.RESET == getState();
	}
	
	public void refresh() {
		page = 1;
		if(!requestPage()) return;
		try { if (!firstLoadDone && context instanceof LoadCallback) ((LoadCallback)context).showLoading(); } catch (Exception ignored) { }
	}

	public void scrollToTop(){
		// The pending flag repeats the scroll once after the next page arrives.
		listView.setSelection(0);
		pendingScroll=true;
	}

	public void setEmptyViewCustom(View v){
		customEmptyView=v;
	}

	public void setFootText(String text){
		// No-op when no footer was built.
		if (footText==null) return;
		footText.setText(text);
	}

	public void setOnPullListener(PullPositionListener onPullListener){
		pullView.setOnPullListener(onPullListener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener){
		listView.setOnScrollListener(listener);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setListOnTouchListener(View.OnTouchListener onTouchListener) {
		// The caller's listener sees every event, and performClick runs on each one. Returning
		// false leaves the list's own scrolling and clicks working.
		listView.setOnTouchListener((v, event)->{onTouchListener.onTouch(v,event); v.performClick(); return false;});
	}

	public interface LoadCallback {
		void showLoading();
		void hideLoading();
	}

	public interface PullPositionListener {
		void onPulled(int top);
	}
}
