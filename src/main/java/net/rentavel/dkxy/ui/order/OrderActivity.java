/*
 * Only sets the activity_order layout as its content. It reads no extras and makes no requests.
 */
package net.rentavel.dkxy.ui.order;

import android.os.Bundle;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

}
