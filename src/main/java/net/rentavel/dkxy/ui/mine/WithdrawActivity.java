/*
 * Withdrawal screen: onCreate hides the content and requests withdraw/index, then onInfoLoaded
 * fills in the count, quota, fee rate and balance and builds one row per account entry plus one
 * trailing empty row. A text watcher on the amount field rewrites the input into a clean form. It
 * checks the amount against minAmount and balance, charges a fee on the part above the quota, and
 * calls updateRows to split the amount across the rows. Submitting repeats the checks and shows
 * the watcher's last fee in a confirm dialog. It then posts withdraw/post and finishes with
 * RESULT_OK on success.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

/**
 * 我要提现
 */
public class WithdrawActivity extends BaseActivity
{
	/**
	 * Withdrawals still allowed, read from "count". While it is 0 or less, the submit button stays
	 * grey and submitWithdraw stops with a toast before touching amountInput.
	 */
	private int count;

	/**
	 * balance is the upper bound for an amount, and feeRate is the fraction charged above the
	 * quota. fee holds the value last computed by the watcher, which the confirm dialog shows.
	 */
	private float balance,fee, feeRate;
	private String idName;

	private EditText amountInput;
	private View maxButton, submitButton;
    private RelativeLayout summaryLayout;
	private LinearLayout accountList;
	/**
	 * Full withdraw/index response, handed to QuotaActivity. It stays null until the load
	 * succeeds.
	 */
	private JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		View contentView = findViewById(R.id.loading_content);
		contentView.setVisibility(View.GONE);

		summaryLayout = findViewById(R.id.summary_layout);
		accountList = findViewById(R.id.account_list);
		showLoading();
		// Only onInfoLoaded's success branch reveals contentView, so on failure the screen stays
		// hidden with only a toast.
		requestWithObjectCallback("withdraw/index", new RequestParams(), (int statusCode, String errorMessage, JSONObject result) -> {
			onInfoLoaded(contentView,statusCode,errorMessage,result);
		});
		bindClick(findViewById(R.id.button_quota),v -> {openQuota(v);});
		bindClick(findViewById(R.id.button_quota_help),v -> {openQuotaHelp(v);});
		// submitButton is assigned inside the call so that setSubmitEnabled below can reach it.
		// With count still 0, it sets the grey background.
		bindClick(submitButton = findViewById(R.id.button_submit),v -> {onSubmitClick(v);});
		setSubmitEnabled(false);
	}
	
	private void onInfoLoaded(View contentView,int statusCode, String errorMessage, JSONObject result) 
	{
		hideLoading();
		if (statusCode == succCode) 
		{
			bindInfo(result);
			contentView.setVisibility(View.VISIBLE);
			data = result;
			List<JSONObject> listData = JsonUtil.getObjectList(result, "list");
			populateAccounts(listData);
		}
		else
		{
			showToastMessage(errorMessage,"获取数据失败");
		}
	}

	private void openQuota(View v)
	{
		startActivity(new Intent(this, QuotaActivity.class).putExtra("data", JsonUtil.objectToString(data)));
	}

	private void openQuotaHelp(View v)
	{
		WebActivity.start(this, "获得额度", "common/docs?type=quota");
	}
	private void onSubmitClick(View v)
	{
		submitWithdraw();
	}


	private void bindInfo(JSONObject result) 
	{
		count = JsonUtil.getInt(result, "count");
		// quota is a local captured by the watcher and is read only from this one response.
		float quota = JsonUtil.getFloat(result, "quota");
		TextView quotaView = findViewById(R.id.tv_quota);
		quotaView.setText(JsonUtil.getString(result, "quota"));
		feeRate = JsonUtil.getFloat(result, "feeRate");
		balance = JsonUtil.getFloat(result, "money");
		idName = JsonUtil.getString(result, "idname");
		((TextView) findViewById(R.id.tv_money)).setText(JsonUtil.getString(result, "moneyText"));
		((TextView) findViewById(R.id.tv_count)).setText(JsonUtil.getString(result, "countText"));
		amountInput = findViewById(R.id.et_amount);
		maxButton = findViewById(R.id.button_max);
		bindClick(maxButton, v ->
		{
			fillMaxAmount(v);
		});

		TextView hintText = findViewById(R.id.text_hint);
		final View emptyHint = findViewById(R.id.layout_empty);
		final View valueLayout = findViewById(R.id.layout_value);
		// Every setAmountText call inside this watcher changes the text again and re-enters
		// afterTextChanged. So each rewriting branch returns early and lets the next pass evaluate
		// the corrected text.
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 0) {
					emptyHint.setVisibility(View.VISIBLE);
					valueLayout.setVisibility(View.GONE);
					maxButton.setVisibility(View.VISIBLE);
					setSubmitEnabled(false);
					return;
				} else if (s.charAt(0) == '.') {
					// For example, ".5" is rewritten to "0.5".
					setAmountText("0" + s);
					return;
				} else {
					String str = s.toString();
					int index = str.indexOf(".");
					// keep at most two decimal places
					if (index != -1 && str.length() > index + 3) {
						// For example, "12.345" has its dot at index 2 and length 6 > 5, so it is
						// cut to "12.34".
						str = str.substring(0, index + 3);
						setAmountText(str);
						return;
					}
				}
				float money = StringUtil.toFloat(s.toString());
				String hint;
				if (money < minAmount) {
					hint = "金额小于￥" + StringUtil.format(minAmount) + "，无法提现";
					hintText.setText(hint);
					summaryLayout.setVisibility(View.GONE);
					setSubmitEnabled(false);
					maxButton.setVisibility(View.VISIBLE);
				} else if (money > balance) {
					hint = "超出可提现额度";
					hintText.setText(hint);
					summaryLayout.setVisibility(View.GONE);
					setSubmitEnabled(false);
					maxButton.setVisibility(View.GONE);
				} else {
					if (money <= quota) {
						fee = 0;
						hint = "实际到账￥" + StringUtil.format(money) + "，无手续费";
					} else {
						// Only the part above quota is charged: with quota 100, feeRate 0.006 and
						// 600 entered, fee is 500 × 0.006 = 3 and 597 arrives. The product goes
						// through StringUtil.format and back, so the stored fee matches the figure
						// shown.
						fee = StringUtil.toFloat(StringUtil.format((money - quota) * feeRate));
						hint = "实际到账￥" + StringUtil.format(money - fee) + "，已扣除手续费￥"
							+ StringUtil.format(fee) + "（费率" + StringUtil.format(feeRate * 100) + "%）";
					}
					hintText.setText(hint);
					updateRows(money);
					setSubmitEnabled(true);
					maxButton.setVisibility(View.VISIBLE);
				}
				emptyHint.setVisibility(View.GONE);
				valueLayout.setVisibility(View.VISIBLE);
			}
		});
		((TextView) findViewById(R.id.text_remit)).setText(JsonUtil.getString(result, "remitText"));
	}

	private void populateAccounts(List<JSONObject> listData) 
	{
		if (listData == null || listData.isEmpty()) 
		{
			listData = new ArrayList<JSONObject>();
		}
		// The appended empty object adds a last row after the server's entries. updateRows fills a
		// zero-amount row with a null title with the remainder less the fee.
		listData.add(new JSONObject());
		fillListLayout(accountList, R.layout.activity_withdraw_list, listData,
			(View view, JSONObject obj) -> bindAccountRow(view, obj));
	}

	private void fillMaxAmount(View v) 
	{
		setAmountText(StringUtil.format(balance));
	}

	private final float minAmount = 10.0f;
	private final List<WithdrawRow> rows = new ArrayList<WithdrawRow>();

	private static class WithdrawRow
    {
		View view;
		float amount;
		String title;
	}

    /**
     * Walks the rows in order. Each row shows its full amount while the remainder exceeds it, and
     * the excess passes on. The first row the remainder fits in takes all of it and leaves next at
     * 0, so every later row is hidden. Example: row amounts 50 and 100 with 120 entered show 50
     * and 70.
     */
    private void updateRows(float amount)
    {
		// rows stays empty until populateAccounts has bound the account views.
		if (rows.isEmpty()) return;
		float remain = amount;
		for (WithdrawRow row : rows) 
		{
			float next = 0;
			if(remain<=0)
			{
				row.view.setVisibility(View.GONE);
				continue;
			}
			String title = row.title;
			float money = row.amount;
			if(title==null&&money==0||remain<=money)
			{
				// Zero-amount row: with 70 left and feeRate 0.01, a fee of 0.7 is removed, and the
				// row shows 69.3 with a title built from ¥70×99%.
				if(money==0)
				{
					// the ordinary remittance row takes the rest, less the fee
					float afterFee = remain - StringUtil.toFloat(StringUtil.format(feeRate * remain));
					title = "普通汇款："+idName+"（￥" + StringUtil.format(remain) + "×"+ StringUtil.format((1-feeRate)*100) + "%）";
					remain = afterFee;
				}
				money = remain;
			}
			else 
			{
				// The row is full, so the excess carries into the next row.
				next = remain - money;
			}
			TextView typeText = row.view.findViewById(R.id.text_type);
			typeText.setText(title);
			String moneyText = "￥" + StringUtil.format(money);
			TextView moneyTextView = row.view.findViewById(R.id.text_money);
			moneyTextView.setText(moneyText);
			row.view.setVisibility(View.VISIBLE);
			remain = next;
		}
        summaryLayout.setVisibility(View.VISIBLE);
	}

	private void bindAccountRow(View view, JSONObject obj) 
	{
		String title = JsonUtil.getString(obj, "title");
		float money = JsonUtil.getFloat(obj, "quota");
		TextView typeText = view.findViewById(R.id.text_type);
		typeText.setText(title);
		String moneyText = JsonUtil.getString(obj, "quotaText");
		TextView moneyTextView = view.findViewById(R.id.text_money);
		moneyTextView.setText(moneyText);
		WithdrawRow row = new WithdrawRow();
		row.title = title;
		row.amount = money;
		row.view = view;
		rows.add(row);
	}

    /**
     * Only swaps the background of button_ok and leaves the click listener bound, so
     * submitWithdraw checks count and the amount again itself.
     */
    private void setSubmitEnabled(boolean enabled)
    {
        if (count > 0 && enabled)
        {
			submitButton.findViewById(R.id.button_ok).setBackgroundResource(R.drawable.button_ok_selector);
        }
        else
        {
            submitButton.findViewById(R.id.button_ok).setBackgroundResource(R.drawable.button_ok_grey);
        }
    }

	/**
	 * setText re-enters the watcher. Moving the cursor to the end keeps typing after the rewritten
	 * text, and a failing setSelection is ignored.
	 */
	private void setAmountText(String text) 
	{
		amountInput.setText(text);
		try 
		{
			amountInput.setSelection(text.length());
		} 
		catch (Exception e) 
		{
			// ignore
		}
	}

	/**
	 * Returns early while isBusy reports true, then applies the same count, empty, minimum and
	 * balance checks as the watcher.
	 */
	private void submitWithdraw() {
		if (isBusy())
		{
			return;
		} else if (count <= 0) {
			showToast("本月提现次数已用完");
			return;
		}
        String inputText = amountInput.getText().toString().trim();
        if (inputText.length() == 0)
        {
			showToast("请输入提现金额");
			amountInput.requestFocus();
			return;
		}
		float money = StringUtil.toFloat(inputText);
		if (money < minAmount)
		{
			showToast("提现金额至少" + StringUtil.format(minAmount) + "元");
			amountInput.requestFocus();
			return;
		}
		if (money > balance)
		{
			showToast("金额已超过可提现余额");
			amountInput.requestFocus();
			return;
		}
		// The confirm lambda captures this formatted amount, and that string is what postWithdraw
		// sends as "money".
		final String inputAmount = StringUtil.format(money);
		showConfirmDialog("确定要申请提现", "提现手续费￥" + StringUtil.format(fee), "确定", () -> {
			confirmWithdraw(inputAmount);
		}, "取消", null, true);
	}
	
	private void confirmWithdraw(String amount) 
	{	
		postWithdraw(amount);
	}
	
	private void postWithdraw(String amount) 
	{
		showLoading();
		RequestParams params = new RequestParams();
		params.put("money", amount);
		requestWithObjectCallback("withdraw/post",  params,(int statusCode, String errorMessage, JSONObject result) -> {
			onWithdrawResult(statusCode, errorMessage, result);
		});
	}
	
	private void onWithdrawResult(int statusCode, String errorMessage, JSONObject result) 
	{
		hideLoading();
		if (statusCode == succCode) 
		{
			showToastMessage(errorMessage,"申请成功");
			// RESULT_OK lets a caller that started this screen for a result know the request was
			// accepted.
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			showToastMessage(errorMessage, "申请失败");
		}
	}
}
