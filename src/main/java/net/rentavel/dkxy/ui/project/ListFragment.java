/*
 * Shows a pull-to-refresh list of projects loaded from "project/hall", filtered by the device
 * location and an optional province and city. Each refresh first asks LocationUtils for a location
 * fix; onLocated stores the coordinates and then runs the base class refresh, while createParams
 * supplies the coordinates and filter values for the request. The province and city buttons fill a
 * sliding filter panel with two-column rows of options from JsonKeyIndex, and choosing one updates
 * the label, reloads the list and closes the panel. While the list scrolls or is pulled, a header
 * container slides up or down by changing the top margin on one shared layout params object.
 */
package net.rentavel.dkxy.ui.project;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.base.BaseListFragment;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import app.util.JsonKeyIndex;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.comm.wedgit.ViewHeightWrapper;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.home.DetailActivity;
import net.rentavel.dkxy.ui.mine.RightsSettings;

import org.json.JSONObject;

public class ListFragment extends BaseListFragment {
  private TextView positionText;
  private TextView provinceText;
  private TextView cityText;
  private View backToTopButton;
  private View headerContainer;
  /**
   * The header container's own layout params object, changed in place by the scroll, pull and
   * back-to-top handlers and then reapplied with setLayoutParams; initViews must run before any of
   * those handlers.
   */
  private RelativeLayout.LayoutParams headerParams;

  private View filterPanel;
  private TextView filterTitle;
  private ViewHeightWrapper filterPanelHolder;
  private LinearLayout filterList;
  private View resetItem;
  /**
   * A null or empty name means no filter, and createParams then leaves that key out of the
   * request; choosing a different province always clears cityName.
   */
  private String provinceName;
  private String cityName;
  /**
   * Both start at 0, so requests send "0.0" until onLocated stores a real fix.
   */
  private double longitude = 0;
  private double latitude = 0;
  /**
   * These are static, so every instance shares them; initViews sets them from the screen density.
   */
  private static int headerOffset;
  private static int minScrollTop;
  private View emptyView;
  /**
   * Makes isPageLocked return true on its first call only.
   */
  private boolean firstLoad = true;

  private void openRights(View v) {
    startActivity(new Intent(getContext(), RightsSettings.class));
  }

  private void onFilterBackgroundClick (View v) {
    hideFilterPanel();
  }

  private void onProvinceButtonClick(View v) {
    showProvinceFilter();
  }

  private void onCityButtonClick(View v) {
    showCityFilter();
  }

  /**
   * While the list is pulled, the header follows the negated pull offset (yOffset 40 gives a
   * margin of -40); once the list reports it is reset, the margin goes back to 0.
   */
  private void adjustHeaderOffset(P2RListView listView, int yOffset) {
    headerParams.topMargin = listView.isReset() ? 0 : -yOffset;
    headerContainer.setLayoutParams(headerParams);
  }

  /**
   * Each row holds up to two options; the right one is hidden when its value is empty, which
   * happens on the last row of an odd-length list.
   */
  private void bindProvinceOption(View itemView, JSONObject item) {
    TextView leftText = itemView.findViewById(R.id.left_text);
    String leftValue = JsonUtil.getString(item, "left");
    leftText.setText(leftValue);
    bindClick(leftText, (v) -> chooseProvinceLeft(leftValue, v));

    TextView rightText = itemView.findViewById(R.id.right_text);
    String rightValue = JsonUtil.getString(item, "right");
    if (StringUtil.isEmpty(rightValue))
      rightText.setVisibility(View.GONE);
    else {
      rightText.setText(rightValue);
      bindClick(rightText, (v) -> chooseProvinceRight(rightValue, v));
      rightText.setVisibility(View.VISIBLE);
    }
  }

  private void hideFilterPanel() {
    // Shrinks the wrapped holder from 270dp to 0 over 200ms, and the panel is set to GONE only
    // when the animation ends, so the collapse stays visible.
    ObjectAnimator animator = ObjectAnimator.ofInt(filterPanelHolder,"height", DisplayUtil.dp2px(270),0);
    animator.setDuration(200);
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        filterPanel.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    animator.start();
  }

  /**
   * The detail screen opens only when the cached user info has namecert "1"; any other case goes
   * to the real-name check instead. Request code 1001 is matched in onActivityResult.
   */
  private void openDetail(Context context, int id, View view) {
    JSONObject userInfo = CacheStore.getUserInfo(context);
    if ("1".equals(JsonUtil.getString(userInfo, "namecert")))
      startActivityForResult(new Intent(context, DetailActivity.class).putExtra("id", id), 1001);
    else
      AppUtils.checkRealNameFragment(this);
  }

  private void bindCityOption(View itemView, JSONObject item) {
    TextView leftText = itemView.findViewById(R.id.left_text);
    String leftValue = JsonUtil.getString(item, "left");
    leftText.setText(leftValue);
    bindClick(leftText, (v) -> chooseCityLeft(leftValue, v));

    TextView rightText = itemView.findViewById(R.id.right_text);
    String rightValue = JsonUtil.getString(item, "right");
    if (StringUtil.isEmpty(rightValue))
      rightText.setVisibility(View.GONE);
    else {
      rightText.setText(rightValue);
      bindClick(rightText, (v) -> chooseCityRight(rightValue, v));
      rightText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Picking the current province again skips the reload but still closes the panel. A new province
   * clears the city, because the old city may not belong to it.
   */
  private void chooseProvinceLeft(String value, View view) {
    if (!value.equals(provinceName)) {
      provinceName = value;
      provinceText.setText(value);
      cityName = null;
      cityText.setText("城市");
      refreshList();
    }
    hideFilterPanel();
  }

  private void chooseProvinceRight(String value, View view) {
    if (!value.equals(provinceName)) {
      provinceName = value;
      provinceText.setText(value);
      cityName = null;
      cityText.setText("城市");
      refreshList();
    }
    hideFilterPanel();
  }

  /**
   * Changes only the city; the province filter stays as it is.
   */
  private void chooseCityLeft(String value, View view) {
    if (!value.equals(cityName)) {
      cityName = value;
      cityText.setText(value);
      refreshList();
    }
    hideFilterPanel();
  }

  private void chooseCityRight(String value, View view) {
    if (!value.equals(cityName)) {
      cityName = value;
      cityText.setText(value);
      refreshList();
    }
    hideFilterPanel();
  }

  /**
   * Clears both levels, since a city filter without a province would not match the city panel's
   * own precondition.
   */
  private void resetProvince(View view) {
    provinceName = null;
    provinceText.setText("省份");
    cityName = null;
    cityText.setText("城市");
    refreshList();
    hideFilterPanel();
  }

  private void resetCity(View view) {
    cityName = null;
    cityText.setText("城市");
    refreshList();
    hideFilterPanel();
  }

  /**
   * Only the coordinates are kept. This calls super.finishRefresh because this class's
   * finishRefresh would ask for a location again.
   */
  private void onLocated(String province, String city, String district, double longitude, double latitude, String address) {
    this.longitude = longitude;
    this.latitude = latitude;
    super.finishRefresh();
  }

  private void scrollToTop (P2RListView lvProjectList, View v) {
    lvProjectList.getListView().setSelection(0);
    headerParams.topMargin = 0;
    headerContainer.setLayoutParams(headerParams);
  }

  /**
   * The spinner shown here is hidden in onResultLoaded.
   */
  private void refreshList() {
    showLoading();
    finishRefresh();
  }

  private void showFilterPanel() {
    // Made visible before the animation starts, so the holder is seen growing from 0 to 270dp over
    // 300ms.
    filterPanel.setVisibility(View.VISIBLE);
    ObjectAnimator animator = ObjectAnimator.ofInt(filterPanelHolder,"height", 0, DisplayUtil.dp2px(270));
    animator.setDuration(300);
    animator.start();
  }

  private void showCityFilter() {
    // Cities are looked up under the chosen province, so without one there is nothing to list and
    // an error is shown.
    if (StringUtil.isEmpty(provinceName)) {
      showError("请先选择省份");
      return;
    }
    filterTitle.setText("城市筛选");
    List<JSONObject> itemList = new ArrayList<>();
    List<String> cities = JsonKeyIndex.getSubKeysFor(provinceName);
    // Pairs entries into rows: 5 cities give 3 rows, and the third row has only a left entry.
    for (int i = 0; i < cities.size(); i += 2) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "left", cities.get(i));
      if (i + 1 < cities.size())
        JsonUtil.put(item, "right", cities.get(i + 1));
      itemList.add(item);
    }
    // Rebound each time the panel opens, so the shared reset row clears whichever level is
    // currently shown.
    bindClick(resetItem, (v) -> resetCity(v));
    renderList(filterList, R.layout.list_item_province, itemList, (itemView, item) -> bindCityOption(itemView, item));
    showFilterPanel();
  }

  private void showProvinceFilter() {
    filterTitle.setText("省份筛选");
    List<JSONObject> itemList = new ArrayList<>();
    List<String> provinces = JsonKeyIndex.getKeys();
    for (int i = 0; i < provinces.size(); i += 2) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "left", provinces.get(i));
      if (i + 1 < provinces.size())
        JsonUtil.put(item, "right", provinces.get(i + 1));
      itemList.add(item);
    }
    bindClick(resetItem, (v) -> resetProvince(v));
    renderList(filterList, R.layout.list_item_province, itemList, (itemView, item) -> bindProvinceOption(itemView, item));
    showFilterPanel();
  }

  @Override
  public void bindView(ViewHolder holder, JSONObject item, int position) {
    // Only the first row hides its divider.
    boolean isFirst = position == 0;
    String status = JsonUtil.getString(item, "status");
    // Any status other than "招标中", including an empty one, shows the green selected style.
    boolean green = !"招标中".equals(status);
    holder
      .setVisible(R.id.divider, !isFirst) // no divider above the first item
      .setText2(R.id.title, JsonUtil.getString(item, "title"))
      .setText2(R.id.device, JsonUtil.getString(item, "device"))
      .setText2(R.id.days, JsonUtil.getString(item, "serviceDate"))
      .setText2(R.id.progress, JsonUtil.getString(item, "feeType"))
      .setTextAndSelected(R.id.status, status, green)
      .setSelected2(R.id.status_pic, green)
      .setText2(R.id.amount, JsonUtil.getString(item, "need"))
      .setTextOrHide(R.id.call_number, JsonUtil.getString(item, "tender"));
    View itemView = holder.getItemView();
    Context context = getContext();
    // Read on every bind, because a reused row view must open the project it currently shows.
    int id = JsonUtil.getInt(item, "id");
    bindClick(itemView, (v) -> openDetail(context, id, v));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_project_list;
  }

  @Override
  public boolean isPageLocked() {
    // Returns true on the very first call only and false on every later call.
    if (firstLoad) {
      firstLoad = false;
      return true;
    }
    return false;
  }

  @Override
  public String getListKey() {
    return "projectList";
  }

  /**
   * Coordinates are always sent; province and city are sent only when they are set.
   */
  @Override
  public RequestParams createParams() {
    RequestParams params = new RequestParams();
    params.put("lng", String.valueOf(longitude));
    params.put("lat", String.valueOf(latitude));
    if (!StringUtil.isEmpty(provinceName))
      params.put("province", provinceName);
    if (!StringUtil.isEmpty(cityName))
      params.put("city", cityName);
    return params;
  }

  @Override
  public String getApiPath() {
    return "project/hall";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A RESULT_OK from the detail screen (request 1001) reloads the list; every other result goes
    // to the base class.
    if (requestCode == 1001 && resultCode == Activity.RESULT_OK)
      finishRefresh();
    else
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void initViews(View view) {
    emptyView = view.findViewById(R.id.empty_view);
    emptyView.setVisibility(View.GONE);
    positionText = view.findViewById(R.id.location);
    View searchButton = view.findViewById(R.id.search_button);
    bindClick(searchButton, this::openRights);
    provinceText = view.findViewById(R.id.province);
    cityText = view.findViewById(R.id.city);
    filterPanel = view.findViewById(R.id.filter_panel);
    filterPanel.setVisibility(View.GONE);
    bindClick(filterPanel, (v) -> onFilterBackgroundClick(v)); // 点击后关闭筛选面板
    // Wraps the holder view so ObjectAnimator can animate its "height" property.
    filterPanelHolder = new ViewHeightWrapper(view.findViewById(R.id.filter_panel_holder));
    filterTitle = filterPanel.findViewById(R.id.filter_title);
    filterList = filterPanel.findViewById(R.id.list);
    resetItem = filterPanel.findViewById(R.id.reset);
    View provinceButton = view.findViewById(R.id.province_button);
    bindClick(provinceButton, this::onProvinceButtonClick);
    View cityButton = view.findViewById(R.id.city_button);
    bindClick(cityButton, this::onCityButtonClick);
    backToTopButton = view.findViewById(R.id.back_to_top_button);
    headerContainer = view.findViewById(R.id.header_container);
    // The cast requires the header container to sit inside a RelativeLayout.
    headerParams = (RelativeLayout.LayoutParams)headerContainer.getLayoutParams();
    // headerOffset is the row top (in px) at which the header starts to move; minScrollTop is the
    // negative margin at which it stops, 45.5dp above its rest position.
    headerOffset = DisplayUtil.dp2px(111.5f) + 10;
    minScrollTop = -DisplayUtil.dp2px(45.5f);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.list_item_project;
  }

  @Override
  public void onResultLoaded(int code, JSONObject body) {
    // The loading spinner is hidden even when the request fails; a non-success code stops before
    // any text is changed.
    hideLoading();
    if (code != BaseFragment.successCode) return;
    positionText.setText(JsonUtil.getString(body, "position"));
    setFootMessage(JsonUtil.getString(body, "footText"));
    // The list shows the placeholder only while its first page is empty.
    getListView().setEmptyViewCustom(emptyView);
  }

  @Override
  public void onListViewReady(P2RListView listView) {
    bindClick(backToTopButton, (v) -> scrollToTop(listView, v));
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) { }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once more than four rows have scrolled out above the
        // view.
        backToTopButton.setVisibility(firstVisibleItem > 4 ? View.VISIBLE : View.GONE);
        // slide the header up with the list, no further than minScrollTop
        if (firstVisibleItem <= 2) {
          // getChildAt counts only visible children, so index 2 - firstVisibleItem is always
          // adapter row 2: with firstVisibleItem 1 it is child 1.
          View thirdRow = view.getChildAt(2 - firstVisibleItem); // 3rd view
          if (thirdRow == null) return;
          int yDiff = thirdRow.getTop() - headerOffset;
          // Clamps the margin to the range minScrollTop..0. At 2x density, headerOffset is 233 and
          // minScrollTop is -91: a row top of 180 gives -53, and a row top of 100 gives -133,
          // which is clamped to -91.
          int topMargin = yDiff > 0 ? 0 : yDiff > minScrollTop ? yDiff : minScrollTop;
          headerParams.topMargin = topMargin;
        }
        else
          headerParams.topMargin = minScrollTop;
        headerContainer.setLayoutParams(headerParams);
      }
    });
    listView.setOnPullListener((yOffset) -> adjustHeaderOffset(listView, yOffset));
  }

  @Override
  public void finishRefresh() {
    // Every refresh, including calls from the host fragment and from onActivityResult, first waits
    // for a location fix.
    LocationUtils.requestLocation(getContext(), (province, city, district, lng, lat, address) -> onLocated(province, city, district, lng, lat, address));
  }
}
