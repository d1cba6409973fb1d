/*
 * Base activity for screens with a photo grid. On create it asks for camera permission only when
 * it is not yet granted. Every activity result goes to pickGrid first, and the superclass sees
 * only the results that pickGrid declines.
 */
package net.rentavel.dkxy.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.permission.PermissionUtil;
import net.rentavel.comm.ppgv.PickPhotoGridView;

/**
 * Base of the screens with a camera photo grid: asks for the camera and hands the camera result
 * (request code 19001) to pickGrid.
 */
public abstract class PhotoPickActivity extends BaseActivity {
    /**
     * Assigned by subclasses. While it is null, every result goes straight to the superclass.
     */
    protected PickPhotoGridView pickGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pickGrid returns true when it has consumed the result. The result Intent is never passed
        // to it, only the codes.
        if (pickGrid != null && pickGrid.onActivityResult(this, requestCode, resultCode)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
