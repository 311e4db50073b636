/*
 * Backs a fragment pager with two parallel lists that addFragment grows together: page i shows the
 * fragment at index i and takes its title from the category name at the same index. Nothing ever
 * removes entries, so the pairing holds only as long as each call passes lists of equal length.
 */
package com.tortemex.shopping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortemex.shopping.ui.domain.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ViewPager的适配器：每个分类一页，页标题为分类名。
 */
public class BasePageAdapter extends FragmentPagerAdapter {

	private List<Category> mTabs = new ArrayList<Category>();
	private List<Object> mFragments = new ArrayList<Object>();

	public BasePageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	/**
	 * tabs与fragments一一对应，按顺序追加
	 */
	public void addFragment(List<Category> tabs, List<Object> fragments) {
		mTabs.addAll(tabs);
		mFragments.addAll(fragments);
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// getCount counts fragments only, so if fewer categories than fragments were added this
		// index runs past mTabs and throws.
		return mTabs.get(position).getCategoryName();
	}
}
