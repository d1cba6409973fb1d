package net.rentavel.dkxy.ui.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.EngineerListAdapter;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

/**
 * Hosts an EngineerListAdapter in the R.id.list container of this screen.
 */
public class EngineerListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineer_list_activity);

		FragmentManager fm = x0();

		FragmentTransaction transaction = fm.o();

		// The variable name says camera, but the object is the engineer list adapter placed in
		// R.id.list.
		EngineerListAdapter cameraListAdapter = new EngineerListAdapter();
		transaction.b(R.id.list, cameraListAdapter);
		transaction.g();

	}

}
