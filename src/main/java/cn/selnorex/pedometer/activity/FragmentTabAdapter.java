package cn.selnorex.pedometer.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Binds a RadioGroup to a list of fragments: the radio button at position i shows fragments[i] in
 * the container. fragments[0] is shown at once; the others are added the first time their button
 * is checked, then hidden and shown.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	/**
	 * fragments must hold at least one entry: index 0 is added at once, and currentTab starts at 0
	 * to match it.
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The index is the child's position among all of the group's children, so fragments[i]
		// pairs with child i.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				// Buttons past the end of the list switch no fragment, but still reach the extra
				// listener.
				if (i < fragments.size()) {
					showTab(i);
				}
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * Hides the current fragment and shows the one at idx, adding it to the container the first
	 * time.
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		Fragment current = fragments.get(currentTab);
		Fragment fragment = fragments.get(idx);
		// Reselecting the current tab skips the hide, so it stays shown.
		if (idx != currentTab) {
			ft.hide(current);
		}
		// A fragment is added only once. Later switches just hide and show it, so its view and
		// state are kept.
		if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment);
		}
		ft.show(fragment);
		ft.commit();
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * Told of every check change after the fragment switch, with the button's position in the
	 * group.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
