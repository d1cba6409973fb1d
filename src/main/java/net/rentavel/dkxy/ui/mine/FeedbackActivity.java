/*
 * Collects a feedback type, picked from four selectable views, and free-text content, then posts
 * both to "user/feedback". On entry, restoreDraft loads a cached draft into the views, then clears
 * the cache and resets draftJson to "{}". On back, buildPayload serializes the current type and
 * content as JSON. If that differs from draftJson, the keep-edit dialog opens and the draft may be
 * written back to the cache. A successful submit clears the cached draft and closes the page.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    /**
     * Views are in layout order; selectType clears all of them before selecting one, so at most
     * one is marked.
     */
    private View[] typeViews;
    private EditText contentInput;
    /**
     * Stays null until a type is tapped or a draft supplies one; submit refuses while it is null.
     */
    private String selectedType = null;
    /**
     * Baseline that shouldConsumeBack compares against. restoreDraft resets it to "{}" after
     * clearing the cache, so a restored draft counts as unsaved again.
     */
    private String draftJson = "{}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        typeViews = new View[]{
                findViewById(R.id.f0),
                findViewById(R.id.f1),
                findViewById(R.id.f2),
                findViewById(R.id.f3)
        };

        // The final loop variable is captured, so each lambda selects its own view.
        for (final View typeView : typeViews) {
            bindClick(typeView, view -> selectType(typeView));

        }

        contentInput = findViewById(R.id.input);

        View submitView = findViewById(R.id.nav).findViewById(R.id.btn_ok);
        bindClick(submitView, view -> onSubmitClick(view));

        // Must run after typeViews and contentInput are assigned, since it writes into them.
        restoreDraft();
    }

    private void selectType(View view) {
        for (View typeView : typeViews) {
            typeView.setSelected(false);
        }
        view.setSelected(true);
        // The layout tag becomes the type sent to the server and stored in drafts; restoreDraft
        // matches it back with equals.
        selectedType = String.valueOf(view.getTag());
    }

    private void onSubmitClick(View view) {
        submitFeedback();
    }

    @Override
    public boolean shouldConsumeBack() {
        String draft = buildPayload();
        // A payload holding only a type differs from "{}", so the dialog opens. With nothing
        // entered, this returns false and back proceeds normally.
        if (!draft.equals(draftJson)) {
            // The keep dialog decides whether the draft is stored; both choices leave the page.
            showKeepEditDialog(() -> handler.post(() -> persistDraft(draft)));
            return true;
        }
        return false;
    }

    private String buildPayload() {
        JSONObject payload = new JSONObject();
        // Empty fields are left out, so an untouched form serializes like the empty baseline.
        if (!StringUtil.isEmpty(selectedType)) {
            JsonUtil.put(payload, "type", selectedType);
        }
        String content = contentInput.getText().toString().trim();
        if (!StringUtil.isEmpty(content)) {
            JsonUtil.put(payload, "content", content);
        }
        return JsonUtil.objectToString(payload);
    }

    private void persistDraft(String draft) {
        storeDraft(draft);
    }

    private void submitFeedback() {
        // Only null is rejected here. Content is trimmed before its emptiness check, so
        // whitespace-only input is refused.
        if (selectedType == null) {
            showToast("请选择问题类型");
            return;
        }

        String content = contentInput.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast("请具体说一说你的问题");
            contentInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams params = new RequestParams();
        params.put("type", selectedType);
        params.put("content", content);
        requestWithObjectCallback("user/feedback", params, (code, msg, data) -> onFeedbackResult(code, msg, data));
    }

    private void onFeedbackResult(int code, String msg, JSONObject data) {
        hideLoading();
        // The form is left untouched on failure, so the user can retry.
        if (code != BaseActivity.succCode) {
            showToastMessage(msg, "反馈失败");
            return;
        }
        // Clearing here stops the sent text from coming back as a draft on the next visit.
        CacheStore.clearFeedbackCache(this);
        showToastMessage(msg, "反馈成功");
        finish();
    }

    private void restoreDraft() {
        draftJson = CacheStore.getFeedbackCache(this);
        if (StringUtil.isEmpty(draftJson)) {
            draftJson = "{}";
        }
        JSONObject data = JsonUtil.parseJSONObject(draftJson);
        // Returns before the clear below, so unparseable cache text stays cached while the form
        // opens empty.
        if (data == null) {
            draftJson = "{}";
            return;
        }
        selectedType = JsonUtil.getString(data, "type");
        if (!StringUtil.isEmpty(selectedType)) {
            for (View typeView : typeViews) {
                if (selectedType.equals(typeView.getTag())) {
                    typeView.setSelected(true);
                    break;
                }
            }
        }
        String content = JsonUtil.getString(data, "content");
        if (!StringUtil.isEmpty(content)) {
            contentInput.setText(content);
        }
        // The draft is consumed: the cache is emptied and the baseline reset, so leaving again
        // re-offers to keep what is on screen.
        CacheStore.clearFeedbackCache(this);
        draftJson = "{}";
    }

    private void storeDraft(String data) {
        CacheStore.setFeedbackCache(this, data);
    }
}
