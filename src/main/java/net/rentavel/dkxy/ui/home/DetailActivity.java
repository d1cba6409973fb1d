/*
 * Shows the details of one project and lets the user apply for it or withdraw an application.
 * Loading runs in a chain: onCreate asks for the user's permission settings, the permission result
 * supplies the allowed bid range and triggers the detail request, and bindDetail fills the screen
 * and wires the action buttons. Applying runs through a distance check against the device
 * location, then either a bid-price ruler panel or straight to the agreement prompt, and ends in
 * submitApply. The distance state, project type and chosen rate level are kept in fields and read
 * by the later dialogs.
 */
package net.rentavel.dkxy.ui.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.net.NetworkUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.ruler.RulerView;

import org.json.JSONObject;

public class DetailActivity extends SharePanelActivity {
	
	/**
	 * Stays hidden from onCreate until a detail response has been bound, so a failed load leaves
	 * an empty screen with only a toast.
	 */
	private View contentLayout;
	private int itemId;
	private int projectType;
	//附加属性
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private String rateLevel = null;
	/**
	 * Holds a color resource id, not a color value; it is resolved through Resources.getColor
	 * wherever it is applied.
	 */
	private int rateColor = R.color.middle_mark;
	/**
	 * Largest distance that still counts as near in checkRange; the permission response replaces
	 * this default before any detail is loaded.
	 */
	private int bidRange = 100;
	private RulerView priceRuler;
    private TextView priceValueText;
    
    //界面绑定
    private View shareView,  dispatchView, bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_detail);
		
		contentLayout = findViewById(R.id.scrollView);
		// Kept hidden until onDetailResult succeeds, so half-filled views are never shown.
		contentLayout.setVisibility(View.GONE);
		itemId = getIntExtra("id");
		showLoading();
		requestWithObjectCallback("user/permission", new RequestParams(), (code, msg, result) -> {
            onPermissionResult(code, msg, result);
        });
		
		//底部协议
		bindClick(findViewById(R.id.service), view -> {
            onServiceAgreementClick(view);
        });
		bindClick(findViewById(R.id.payRules), view -> {
		    onPayRulesClick(view);
		});
		//分享控件
		shareView = findViewById(R.id.shareView);
		bindClick(shareView, view -> {
            onShareClick(view);
        });
		shareView.setVisibility(View.GONE);
		//拨叫控件
		dispatchView = findViewById(R.id.callButton);
		// INVISIBLE rather than GONE keeps the call button's space in the layout while it is
		// unavailable.
		dispatchView.setVisibility(View.INVISIBLE);
		//解除弹层
		bannerView = findViewById(R.id.banner);
		bannerView.setVisibility(View.GONE);
	}
	
    /**申请接单的回调结果*/
	private void onApplyResult(int code, String msg, JSONObject result) {
		hideLoading();
		if (code == BaseActivity.succCode) {//申请成功
		    showToastMessage(msg, "申请成功");
		    setResult(RESULT_OK);
			finish();
		} else {//申请预约失败
		    showToastMessage(msg, "申请失败");
		}
	}
	
	private void onPermissionResult(int code, String msg, JSONObject result) {
        if (code == BaseActivity.succCode) {
            // The range must be set before loadDetail, since bindDetail may start a distance check
            // that compares against it.
            bidRange = JsonUtil.getInt(result, "orderRange");
            loadDetail();
        } else {
            // The detail request is never made on this path, so loading is hidden here and the
            // content stays hidden.
            hideLoading();
            showToastMessage(msg, "接口异常");
        }
    }

	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		requestWithRetry("project/detail", params, (code, msg, result) -> {
            onDetailResult(code, msg, result);
        });
	}
	
	private void onDetailResult(int code, String msg, JSONObject result) {
		hideLoading();
		if (code == BaseActivity.succCode) {
			bindDetail(result);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			showToastMessage(msg, "接口异常");
		}
	}
	
	/**关联数据到界面*/
	private void bindDetail(JSONObject orderDetail) {
        // Replaced with the id from the response, so later apply and cancel requests use the
        // server's id.
        itemId = JsonUtil.getInt(orderDetail, "id");
        //底部金额
        String feeText = JsonUtil.getString(orderDetail, "feeType");
        ((TextView)findViewById(R.id.feeType)).setText(feeText);
        //项目类型及状态
        projectType = JsonUtil.getInt(orderDetail, "type");
        String feeStatus = JsonUtil.getString(orderDetail, "status");
        // Any order state other than 2 locks the project, which hides sharing and calling and
        // disables the apply button.
        boolean locked = JsonUtil.getInt(orderDetail, "ordstat") != 2;
        if (locked) {
            shareView.setVisibility(View.GONE);
        } else {
            // The banner is shown only while it has not been dismissed before; onBannerClick
            // stores that dismissal.
            if (CacheStore.isDetailMasked(this)) {
                bannerView.setVisibility(View.GONE);
            } else {
                bindClick(bannerView, null);
                bindClick(bannerView.findViewById(R.id.cancelButton), view -> {
                    onBannerClick(view);
                });
                bannerView.setVisibility(View.VISIBLE);
            }
            shareView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.scrollView).setSelected(locked);
        ((TextView)findViewById(R.id.feeStatus)).setText(feeStatus);
        //工单号及申请人数量
        ((TextView)findViewById(R.id.orderNO)).setText(JsonUtil.getString(orderDetail, "orderNo"));
        ((TextView)findViewById(R.id.applyText)).setText(JsonUtil.getString(orderDetail, "appliedText"));
        //标题及服务信息
        TextView nameView = findViewById(R.id.title);
        nameView.setText(JsonUtil.getString(orderDetail, "title"));
        nameView.setSelected("1".equals(JsonUtil.getString(orderDetail, "vip")));
        ((TextView)findViewById(R.id.expire)).setText(JsonUtil.getString(orderDetail, "serviceDate"));
        ((TextView)findViewById(R.id.device)).setText(JsonUtil.getString(orderDetail, "device"));
        ((TextView)findViewById(R.id.tags)).setText(JsonUtil.getString(orderDetail, "serviceTags"));
        ((TextView)findViewById(R.id.content)).setText(JsonUtil.getString(orderDetail, "content"));
        AppUtils.showPhotoList(findViewById(R.id.ppgvBox), JsonUtil.getObjectList(orderDetail, "pics"));
        
        // Each tip is wrapped in a JSONObject under the key "tip" because fillListLayout binds
        // JSONObject rows; with no tips an empty list is passed.
        List<String> tips = JsonUtil.getStringList(orderDetail, "tips");
		List<JSONObject> results = new ArrayList<JSONObject> ();
		if (!tips.isEmpty()) {
			for (String tip : tips) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "tip", tip);
				results.add(item);
			}
		}
		LinearLayout boxLayout = findViewById(R.id.modeBox); 
		fillListLayout(boxLayout, R.layout.item_home_detail_mode, results, (view, data) -> {
            ((TextView)view.findViewById(R.id.tip)).setText(JsonUtil.getString(data, "tip"));
        });
        double longitude = JsonUtil.getDouble(orderDetail, "longitude");
        double latitude = JsonUtil.getDouble(orderDetail, "latitude");
        // A one-element array lets both the location lambda below and the apply click lambda read
        // and write the same state: 0 means no device position yet, 1 too far, -1 within range. A
        // new array is made on every bind, so a reload starts again at 0.
        final int[] rangeState = {0};
        // The range is looked up ahead of time only when the network is up; otherwise rangeState stays 0
        // and the apply click looks it up again.
        if (NetworkUtil.isAvailable(this)) {
            requestLocation(longitude, latitude, result -> {
                rangeState[0] = result;
            });
        }
        boolean applied = JsonUtil.getInt(orderDetail, "applied") == 1;
        View applyButton = findViewById(R.id.buttonBox);
        String dispatchMobile = JsonUtil.getString(orderDetail, "dispatch");
        // The call button is offered only on an unlocked project that has a dispatch number.
        if (locked || StringUtil.isEmpty(dispatchMobile)) {
            dispatchView.setVisibility(View.INVISIBLE);
        } else {
            dispatchView.setVisibility(View.VISIBLE);
            bindClick(dispatchView, view -> {
                onDispatchClick(dispatchMobile, view);
            });
        }
        TextView applyView = applyButton.findViewById(R.id.apply);
        // Locked projects get a grey apply button with no handler; an applied, unlocked project
        // turns the button into a withdraw action; otherwise it starts the apply flow.
        if (applied || locked) {
            applyView.setBackgroundResource(R.drawable.grey_sel);
            if (locked) {
                applyView.setText("申请接单");
                bindClick(applyButton, null);
            } else {
                applyView.setText("取消申请");
                bindClick(applyButton, view -> {
                    onCancelClick(view);
                });
            }
        } else {
            applyView.setText("申请接单");
            applyView.setBackgroundResource(R.drawable.scheme);
            bindClick(applyButton, view -> {
                onApplyClick(rangeState, longitude, latitude, view);
            });
        }
        // 分享信息
        shareTitle = JsonUtil.getString(orderDetail, "shareTitle");
        shareContent = JsonUtil.getString(orderDetail, "shareContent");
        shareUrl = JsonUtil.getString(orderDetail, "shareUrl");
    }
	
	//获取定位解析坐标
    private void requestLocation(double longitude, double latitude, RangeCallback callback) {
        // The project coordinates are handed on together with the device position reported by the
        // location lookup.
        LocationUtils.requestLocation(this, (province, city, district, deviceLongitude, deviceLatitude, address) -> {
            checkRange(latitude, longitude, callback, province, city, district, deviceLongitude, deviceLatitude, address);
        });
    }
	
    /**根据刻度值计算获单概率等级*/
	private void applyRateLevel(int score) {
		if (score <= 400) {
			rateLevel = "较高";
			rateColor = R.color.middle_mark;
		} else if (score <= 550) {
			rateLevel = "一般";
			rateColor = R.color.higher_mark;
		} else if (score <= 750){
			rateLevel = "较低";
			rateColor = R.color.lower_mark;
		} else {
			rateLevel = "极低";
			rateColor = R.color.highest_mark;
		}
	}
	
	private void checkRange(double latitude, double longitude, RangeCallback callback,
	        String province, String city, String district, double deviceLongitude, double deviceLatitude, String address) {
        // A zero on either device axis is taken as no position fix and reported as 0, which makes
        // the apply click ask for location permission.
        if ((deviceLongitude == 0) || (deviceLatitude == 0)) {
            callback.onResult(0);
        } else {
            double range = LocationUtils.getDistance(latitude, longitude, deviceLatitude, deviceLongitude);
            // A distance equal to the limit still counts as near. For example, with a limit of
            // 100, a distance of 150 gives 1 and leads to the far-distance prompt.
            if (range > bidRange) {
                callback.onResult(1);
            } else {
                callback.onResult(-1);
            }
        }
	}
	
	/**
	 * 初始化报价面板
	 */
    private void onInitPanel(Resources resource, View contentView) {
        TextView rateView = contentView.findViewById(R.id.rate3);
        TextView priceView = contentView.findViewById(R.id.rate2);
        priceValueText = contentView.findViewById(R.id.rate4);
        TextView unitView = contentView.findViewById(R.id.rateUnit);
        TextView rateLabel = contentView.findViewById(R.id.rateTitle);
        // The price ruler and its labels are set up here; the ruler callback recolors them as the
        // value changes.
        priceView.setVisibility(projectType == 2 ? View.GONE : View.VISIBLE);
        priceRuler = contentView.findViewById(R.id.ruler);
        if (projectType == 2) {
            rateLabel.setText("意向接单价越合理，获单概率越高");
            rateView.setVisibility(View.GONE);
            rateLevel = null;
            int minPrice = 100;
            int maxPrice = 10000;
            int scale = 50;
            int color = resource.getColor(R.color.next_mark);
            priceRuler.setup(minPrice, maxPrice, scale, color, priceValueText, null);
        } else {
            rateLabel.setText("获单概率");
            rateView.setVisibility(View.VISIBLE);
            // Resets the level and color each time the panel opens, so a value left from an
            // earlier panel is not shown.
            rateLevel = "较高";
            rateColor = R.color.middle_mark;
            int minPrice = 100;
            int maxPrice = 1000;
            int scale = 10;
            int color = resource.getColor(rateColor);
            priceRuler.setup(minPrice, maxPrice, scale, color, priceValueText, (score) -> {
                applyRateStyle(rateView, resource, unitView, priceView, score);
            });
        }
        
        bindClick(contentView.findViewById(R.id.close), view -> {
            onCloseClick(view);
        });
        bindClick(contentView.findViewById(R.id.qualify), view -> {
            onAgreementClick(view);
        });
    }
    
    /**
     * Recomputes the level for the new ruler value, then applies the same color to the label,
     * unit, price texts and the ruler itself so they stay in step.
     */
    private void applyRateStyle(TextView rateView, Resources resource, TextView unitView, TextView priceView, int score) {
        applyRateLevel(score);
        rateView.setText(rateLevel);
        rateView.setTextColor(resource.getColor(rateColor));
        unitView.setTextColor(resource.getColor(rateColor));
        priceValueText.setTextColor(resource.getColor(rateColor));
        priceView.setTextColor(resource.getColor(rateColor));
        priceRuler.setColor(resource.getColor(rateColor));
    }

    private void showRulerDialog() {
        // Projects of type 2 skip the price panel and go straight to the agreement prompt after a
        // 100 ms delay.
        if (projectType == 2) {
            handler.postDelayed(() -> {
                showApplyAgreement();
            }, 100);
        } else {
            Resources resources = getResources();
            showOverlayWithId(R.layout.dialog_grade, R.id.overlay, view -> {
                onInitPanel(resources, view);
            }, 1);
        }
    }
    
    private void showApplyAgreement() {
        // rateLevel is null until a price panel sets it, so in that case the prompt leaves out the
        // rate line.
        String rateString = rateLevel == null ? "" : "\n当前获单概率" + rateLevel;
        showConfirmDialogSimple(
                "你已仔细阅读项目内容及协议" + rateString,
                "申请",
                () -> {
                    submitApply();
                },
                "取消",
                null, true);
    }
	
	private void confirmFarDistance() {
		showConfirmDialogSimple(
				"你当前距离目的地有点远，\n是否继续？",
				"继续",
				() -> {
				    showRulerDialog();
				},
				"取消",
				null, false);
	}
	
	private void confirmCancel() {
		showConfirmDialogSimple(
				"确定要撤销投标意向",
				"确定",
				() -> {
				   cancelApply();
				},
				"手滑了",
				null, true);
	}
	
	private void cancelApply() {
		showLoading();
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		requestWithObjectCallback("project/cancelapply", params, (code, msg, result) -> {
            onCancelApplyResult(code, msg, result);
        });
	}
	
	/**
	 * On success loading stays shown, because the reload's onDetailResult hides it; RESULT_OK is
	 * set so the caller learns of the change even if the user then leaves.
	 */
	private void onCancelApplyResult(int code, String msg, JSONObject result) {
		if (code == BaseActivity.succCode) {
			showToastMessage(msg, "取消成功");
			setResult(RESULT_OK);
			loadDetail();
		} else {
			hideLoading();
			showToastMessage(msg, "取消失败");
		}
	}
	
	private void submitApply() {
		showLoading();
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		// Only type 1 sends the ruler's value as the bid price; other types apply without a price.
		if (projectType == 1) {
			params.put("bidfee", priceRuler.getResult());//竞标价格
		}
		requestWithObjectCallback("project/apply", params, (code, msg, result) -> {
            onApplyResult(code, msg, result);
        });
	}
	
	/**申请接单点击*/
	private void onApplyClick(int[] rangeState, double longitude, double latitude, View view) {
	    if (NetworkUtil.isAvailable(this)) {
	        if (rangeState[0] == 0) {
                requestLocation(longitude, latitude, result -> {
                    onRangeCheckResult(rangeState, result);
                });
	        } else if (rangeState[0] == 1) {
                //距离过远
                confirmFarDistance();
            } else {
                showRulerDialog();
            }
	    } else {
	        AppUtils.checkLocationPermission(this);
        }
	}
	
	private void onRangeCheckResult(int[] rangeState, int result) {
        // Storing the result lets the next click skip the lookup, except for 0, which makes the
        // next click look up again.
        rangeState[0] = result;
        if (result == 0) {
            //降级，无位置信息
            AppUtils.checkLocationPermission(this);
        } else if (result == 1) {
            //距离过远
            confirmFarDistance();
        } else {
            showRulerDialog();
        }
    }

    /**收起点击*/
	private void onBannerClick(View view) {
		// The stored flag keeps the banner hidden on later visits, as checked in bindDetail.
		CacheStore.setDetailMasked(this);
		bannerView.setVisibility(View.GONE);
	}
	
	/**联系发布方*/
	private void onDispatchClick(String mobile, View view) {
	    showCallDialog(mobile);
	}
	
	/**取消申请点击*/
    private void onCancelClick(View view) {
        confirmCancel();
    }

    /**确认申请协议*/
    private void onAgreementClick(View view) {
        showApplyAgreement();
    }
	
	private void onCloseClick(View view) {
	    dismissOverlay();
	}
	
	private void onShareClick(View view) {
	    showShareDialog(shareTitle, shareContent, shareUrl, "分享项目信息");
	}
    
    /**查看服务协议*/
    private void onServiceAgreementClick(View view) {
        WebActivity.start(this, "服务协议", "common/docs?type=service");
    }
    
    private void onPayRulesClick(View view) {
        WebActivity.start(this, "服务打卡及结款规则", "common/docs?type=workpay");
    }

    /**
     * Called by the share panel after a successful share; it also closes the open overlay.
     */
    @Override
    public void onShareSuccess() {
        showToast("分享成功");
        dismissOverlay();
    }
    
    /**定位完成回调*/
    private interface RangeCallback {
        
        /**
         * Passes 0 for no device position, 1 for beyond the allowed range and -1 for within it.
         */
        public void onResult(int result);
        
    }
}
