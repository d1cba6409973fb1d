/*
 * Hosts the project ListFragment as a child fragment and passes a refresh to it only when it runs
 * inside HomeActivity and that activity's current page is 1.
 */
package net.rentavel.dkxy.ui.project;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.HomeActivity;

public class ProjectHostFragment extends HomeActivity.HomeTabFragment {
  private ListFragment listFragment;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_project_host;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // refreshData relies on this child being present in the host layout.
    listFragment = (ListFragment) getChildFragmentManager().findFragmentById(R.id.list_fragment);
  }

  @Override
  public void refreshData() {
    FragmentActivity activity = getActivity();
    if (!(activity instanceof HomeActivity)) return;
    if (((HomeActivity)activity).getCurrentPage() != 1) return;
    listFragment.finishRefresh();
  }
}
