package net.rentavel.dkxy.ui.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

/**
 * Hosts an EngineerListFragment in the R.id.list container of this screen.
 */
public class EngineerListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineer_list_activity);
		// A recreated activity gets its list fragment back from the fragment manager.
		if (savedInstanceState != null) return;

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();

		EngineerListFragment listFragment = new EngineerListFragment();
		transaction.add(R.id.list, listFragment);
		transaction.commit();

	}

}
