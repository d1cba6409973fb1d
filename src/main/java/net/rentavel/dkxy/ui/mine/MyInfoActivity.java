/*
 * Edits the user's profile: avatar, gender, birthday and address. Initial values come from the
 * cached user info, with a locally cached avatar path preferred over the server avatar. Each
 * change is shown at once and posted to "user/saveinfo"; a successful reply replaces the cached
 * user info and sets an OK result. A picked avatar is cached locally, compressed on a background
 * thread and uploaded as a file. Once the server returns a non-empty avatar, the local cache is
 * cleared and the result carries that avatar.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.PickerUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView addressView;
    private View maleView;
    private View femaleView;
    /**
     * Created on the first tap and reused after that. It is kept as Object and handled only
     * through PickerUtil.
     */
    private Object birthdayPicker;
    /**
     * Also created once; it is seeded with province, city and district as they stand at the first
     * tap.
     */
    private Object addressPicker;
    /**
     * Text shown in genderView; the dialog writes one of two fixed values.
     */
    private String gender;
    private String province;
    private String city;
    /**
     * Together with province and city, this seeds the address picker. The address line is shown at
     * start only when all three are non-empty.
     */
    private String district;
    /** 头像结果，资料保存成功时一并返回 */
    private Intent avatarResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);

        avatarView = findViewById(R.id.avatar);
        View avatarLayout = findViewById(R.id.lay_avatar);
        // 点击 头像
        bindClick(avatarLayout, view -> onAvatarClick(view));

        View genderLayout = findViewById(R.id.lay_gender);
        genderView = genderLayout.findViewById(R.id.val);
        bindClick(genderLayout, view -> showGenderDialog(view));

        View birthdayLayout = findViewById(R.id.lay_birthday);
        birthdayView = birthdayLayout.findViewById(R.id.val);
        bindClick(birthdayLayout, view -> onBirthdayClick(view));

        View addressLayout = findViewById(R.id.lay_address);
        addressView = addressLayout.findViewById(R.id.val);
        bindClick(addressLayout, view -> onAddressClick(view));

        JSONObject userinfo = CacheStore.getUserInfo(this);

        // 本地缓存
        String cachedAvatar = CacheStore.getFaceCache(this);
        // A non-empty local path is a picked image whose upload has not yet completed, because a
        // successful upload clears it.
        String avatar = StringUtil.isEmpty(cachedAvatar) ? JsonUtil.getString(userinfo, "avatar") : cachedAvatar;
        // 加载图片
        ImageHelper.loadImage(this, avatarView, avatar);

        gender = JsonUtil.getString(userinfo, "gender");
        // maleView and femaleView are still null here, so only the text is updated.
        refreshGender();
        birthdayView.setText(JsonUtil.getString(userinfo, "birthday"));
        province = JsonUtil.getString(userinfo, "province");
        city = JsonUtil.getString(userinfo, "city");
        district = JsonUtil.getString(userinfo, "district");
        if (!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city) && !StringUtil.isEmpty(district)) {
            String address = province + city + district;
            addressView.setText(address);
        }

    }

    private void onAvatarClick(View view) {
        ImageHelper.pickImage(this, path -> uploadAvatar(path));

    }

    private void showGenderDialog(View view) {
        // The gender views exist only inside the overlay, so they are looked up and bound in its
        // callback.
        showOverlay(R.layout.dialog_gender, R.id.lay_edit, dialogView -> bindGenderViews(dialogView));
    }

    private void bindGenderViews(View view) {
        maleView = view.findViewById(R.id.male);
        femaleView = view.findViewById(R.id.female);
        bindClick(maleView, v -> selectMale(v));
        bindClick(femaleView, v -> selectFemale(v));
        // Marks the current gender as soon as the dialog shows; any value other than "女", empty
        // included, marks male.
        refreshGender();
        View backView = view.findViewById(R.id.btn_back);
        bindClick(backView, v -> onBackClick(v));
    }

    private void selectMale(View view) {
        gender = "男";
        refreshGender();
        // The overlay closes before the request, and the shown value is not reverted if the save
        // fails.
        dismissOverlay();
        saveInfoField("gender", gender);
    }

    private void selectFemale(View view) {
        gender = "女";
        refreshGender();
        dismissOverlay();
        saveInfoField("gender", gender);
    }

    private void onBackClick(View view) {
        dismissOverlay();
    }

    private void onBirthdayClick(View view) {
        showBirthdayPicker();
    }

    private void onAddressClick(View view) {
        showAddressPicker();
    }

    private void showBirthdayPicker() {
        if (birthdayPicker == null) {
            String format = "yyyy-MM-dd";
            // The same format parses the current text as the picker's start date and formats the
            // picked date. The start date is read only on the first tap.
            birthdayPicker = showDatePicker((date, view) -> onBirthdayPicked(format, date, view), StringUtil.parseDate(birthdayView.getText().toString(), format));
        }
        PickerUtil.show(birthdayPicker);
    }

    private void showAddressPicker() {
        if (addressPicker == null) {
            addressPicker = createAddressPicker((province, city, area) -> onAddressPicked(province, city, area), province, city, district);
        }
        PickerUtil.show(addressPicker);
    }

    private void refreshGender() {
        // The dialog views exist only after the gender overlay has been shown once.
        if (maleView != null && femaleView != null) {
            if ("女".equals(gender)) {
                maleView.setSelected(false);
                femaleView.setSelected(true);
            } else {
                maleView.setSelected(true);
                femaleView.setSelected(false);
            }
        }
        genderView.setText(gender);
    }

    private void onInfoSaved(int code, String msg, JSONObject data) {
        if (code == BaseActivity.succCode) {
            // The reply replaces the whole cached user info. avatarResult is null until an avatar
            // is picked, so the result carries no data before that.
            CacheStore.setUserInfo(this, data);
            // Keeps a picked avatar in the result.
            setResult(RESULT_OK, avatarResult);
        }
    }

    /**
     * The picker's area is stored as district and sent under the "district" key.
     */
    private void onAddressPicked(String province, String city, String area) {
        this.province = province;
        this.city = city;
        this.district = area;
        String address = province + city + district;
        addressView.setText(address);
        RequestParams params = new RequestParams();
        params.put("province", province);
        params.put("city", city);
        params.put("district", area);
        postInfo(params);
    }

    private void saveInfoField(String key, String value) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        postInfo(params);
    }

    /**
     * Shared by single-field and address saves; avatar uploads use the same path with their own
     * callback.
     */
    private void postInfo(RequestParams params) {
        requestWithObjectCallback("user/saveinfo", params, (code, msg, data) -> onInfoSaved(code, msg, data));
    }

    private void onBirthdayPicked(String format, Date date, View view) {
        String birthday = StringUtil.formatDate(date, format);
        birthdayView.setText(birthday);
        // 向服务端 保存修改
        saveInfoField("birthday", birthday);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String path) {
        // 保存
        CacheStore.setFaceCache(this, path);
        // The result points at the local path right away, so the caller gets it even before the
        // upload finishes.
        setAvatarResult(path);
        new Thread() {
            @Override
            public void run() {
                // Compression runs on this worker thread, off the main thread.
                String compressedPath = PickPhotoGridView.compressImage(MyInfoActivity.this, path, 400);
                // The picked file is deleted only when compression produced a different file.
                if (path != null && !path.equals(compressedPath)) {
                    // 删除原文件
                    MyInfoActivity.this.deleteImageFile(path);
                }
                uploadAvatarToServer(compressedPath);
            }
        }.start();
    }

    private void uploadAvatarToServer(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        RequestParams params = new RequestParams();
        // Sent as a one-element file list under "avatar".
        params.putFiles("avatar", paths);
        requestWithObjectCallback("user/saveinfo", params, (code, msg, data) -> onAvatarSaved(path, code, msg, data));
    }

    private void onAvatarSaved(String path, int code, String msg, JSONObject data) {
        if (code == BaseActivity.succCode) {
            // 删除 文件
            deleteImageFile(path);
            CacheStore.setUserInfo(this, data);
            String avatar = JsonUtil.getString(data, "avatar");
            // Without an avatar in the reply, the local path stays both as the result and in the
            // face cache.
            if (StringUtil.isEmpty(avatar)) {
                return;
            }
            setAvatarResult(avatar);
            // 加载头像
            ImageHelper.loadImage(this, avatarView, avatar);
            // 清空 本地缓存
            CacheStore.clearFaceCache(this);
        }
    }

    /**
     * Also stored in avatarResult, so later field saves that call setResult again keep the avatar
     * extra.
     */
    private void setAvatarResult(String path) {
        final Intent intent = new Intent();
        intent.putExtra("avatar", path);
        avatarResult = intent;
        setResult(RESULT_OK, intent);
    }
}
