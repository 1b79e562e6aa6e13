/*
 * Backs a list view of Wi‑Fi networks, one row per WifiGroup, and tracks which network is
 * connected and which one a connection is in progress to. setWifiGroup installs a new list and
 * copies the connected, target and password state of matching groups from the old one.
 * onConnecting, onConnected and onDisconnected move the target and connected marks through the
 * private set/remove helpers, which also keep mTargetSsid and mCurrentSsid in step. Whenever a
 * mark changes, the list is re-sorted and the view is refreshed. getView draws each row from those
 * marks: a spinning icon for the target, a connected icon, and a signal icon with or without a
 * lock.
 */
package com.torrinia.freewifi.util.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	final String TAG = this.getClass().getSimpleName();

	private Context mContext = null;

	/**
	 * Fade levels looked up by applyAlpha, which clamps the position into 0..7 first.
	 */
	private static final float[] alphas = { 1.0f, 0.9f, 0.8f, 0.6f, 0.4f,
			0.3f, 0.2f, 0.1f };

	/**
	 * The first visible row and the visible row count, as last reported by onScroll.
	 */
	private int firstVisibleIndex = 0;

	private int visibleItemCount = 0;

	private Animation mLoadingAnim = null;

	/**
	 * SSID that setConnected last marked as connected; removeConnected clears it when that SSID's
	 * mark is removed.
	 */
	private String mCurrentSsid = null;

	/**
	 * SSID that setTarget last marked as the target; removeTarget clears it for that SSID.
	 */
	private String mTargetSsid = null;

	/**
	 * Starts as an empty synchronized list; setWifiGroup replaces it with the caller's own list
	 * object.
	 */
	private List<WifiGroup> wifiList = Collections
			.synchronizedList(new ArrayList<WifiGroup>());

	public WifiListAdapter(Context context) {
		mContext = context;

		// One shared spinner, started by startAnim: it turns a full circle about the view's centre
		// every 1500 ms at a steady speed and repeats until it is cleared.
		mLoadingAnim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLoadingAnim.setDuration(1500);
		mLoadingAnim.setInterpolator(new LinearInterpolator());
		mLoadingAnim.setRepeatCount(Animation.INFINITE);
		mLoadingAnim.setRepeatMode(Animation.RESTART);
	}

	/**
	 * A null list is ignored. Groups are matched to old entries by indexOf, so WifiGroup.equals
	 * decides which state carries over; new networks arrive unmarked.
	 */
	public void setWifiGroup(List<WifiGroup> list) {
		if (list != null) {
			if (wifiList != null) {
				for (WifiGroup group : list) {
					int index = wifiList.indexOf(group);
					if (index > -1) {
						WifiGroup cachedGroup = wifiList.get(index);
						group.setConnected(cachedGroup.isConnected());
						group.setTarget(cachedGroup.isTarget());
						group.setPassword(cachedGroup.getPassword());
					}
				}

				// Sorting after the marks are copied lets WifiGroup's ordering take the connected
				// and target state into account.
				Collections.sort(list);
			}

			wifiList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * All three calls run, so a drop clears the connected marks and previousSsid's target mark
	 * whatever the earlier calls report.
	 */
	public void onDisconnected(String previousSsid) {
		boolean listChanged = removeConnected(previousSsid);
		listChanged |= removeConnected(mCurrentSsid);
		listChanged |= removeTarget(previousSsid);

		// The list is only re-sorted and redrawn when at least one mark actually changed.
		if (listChanged) {
			Collections.sort(wifiList);
			notifyDataSetChanged();
		}
	}

	public void onConnected(String ssid) {
		// With || the second removal runs only when clearing the target on ssid reported no
		// change.
		boolean listChanged = removeTarget(ssid) || removeTarget(mTargetSsid);

		// An old connected mark is removed only when it belongs to a different SSID; for the same
		// SSID, setConnected finds it already set and reports no change.
		if (!TextUtils.isEmpty(mCurrentSsid) && !mCurrentSsid.equals(ssid)) {
			listChanged |= removeConnected(mCurrentSsid);
		}

		listChanged |= setConnected(ssid);
		if (listChanged) {
			Collections.sort(wifiList);
			notifyDataSetChanged();
		}
	}

	public void onConnecting(String ssid) {
		boolean listChanged = false;

		// Switching targets clears the previous one first, so at most one row shows the spinner
		// through this path.
		if (!TextUtils.isEmpty(mTargetSsid) && !mTargetSsid.equals(ssid)) {
			listChanged = removeTarget(mTargetSsid);
		}

		listChanged |= setTarget(ssid);
		if (listChanged) {
			Collections.sort(wifiList);
			notifyDataSetChanged();
		}
	}

	/**
	 * The mTargetSsid field is cleared whenever it matches, even if no group with that SSID is in
	 * the list; true means a row's mark really changed.
	 */
	protected boolean removeTarget(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		if (ssid.equals(mTargetSsid)) {
			mTargetSsid = null;
		}

		WifiGroup group = getWifiGroupBySsid(ssid);
		if (group != null && group.isTarget()) {
			group.setTarget(false);
			Logger.d(TAG, "removeTarget " + ssid);

			return true;
		}

		return false;
	}

	/**
	 * Returns true and records mTargetSsid only when the group exists and was not already the
	 * target.
	 */
	protected boolean setTarget(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		WifiGroup group = getWifiGroupBySsid(ssid);
		if (group != null && !group.isTarget()) {
			group.setTarget(true);
			Logger.d(TAG, "setTarget " + ssid);

			mTargetSsid = ssid;

			return true;
		}

		return false;
	}

	/**
	 * Like setTarget but for the connected mark; mCurrentSsid is updated only when the mark
	 * actually changes.
	 */
	protected boolean setConnected(String currentSsid) {
		if (TextUtils.isEmpty(currentSsid)) {
			return false;
		}

		WifiGroup group = getWifiGroupBySsid(currentSsid);
		if (group != null && !group.isConnected()) {
			Logger.d(TAG, "setConnected " + currentSsid);

			group.setConnected(true);
			mCurrentSsid = currentSsid;

			return true;
		}

		return false;
	}

	protected boolean removeConnected(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		if (ssid.equals(mCurrentSsid)) {
			mCurrentSsid = null;
		}

		WifiGroup group = getWifiGroupBySsid(ssid);
		if (group != null && group.isConnected()) {
			Logger.d(TAG, "removeConnected " + ssid);

			group.setConnected(false);
			return true;
		}

		return false;
	}

	/**
	 * Updates groups in place without notifyDataSetChanged; entries whose SSID is not in the list
	 * are skipped.
	 */
	public void refreshWifiPassword(Map<String, String> pwds) {
		if (pwds != null) {
			Iterator<Map.Entry<String, String>> iter = pwds.entrySet().iterator();

			Map.Entry<String, String> entry = null;
			while (iter.hasNext()) {
				entry = iter.next();

				String ssid = entry.getKey();
				String pwd = entry.getValue();

				WifiGroup group = getWifiGroupBySsid(ssid);
				if (group != null) {
					group.setPassword(pwd);

					Logger.d(TAG, "password of wifi " + ssid + " updated.");
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first group whose SSID equals ssid, or null for an empty ssid.
	 * Every lookup is logged.
	 */
	public WifiGroup getWifiGroupBySsid(String ssid) {
		WifiGroup found = null;

		if (!TextUtils.isEmpty(ssid) && wifiList != null) {
			for (WifiGroup wifi : wifiList) {
				if (ssid.equals(wifi.getSsid())) {
					found = wifi;
					break;
				}
			}
		}

		Log.d(TAG, "getWifiGroup " + ssid + ": " + found);

		return found;
	}

	/**
	 * Returns the group that comes after ssid in the current sorted order. The result is null if
	 * ssid is missing or is the last entry.
	 */
	public WifiGroup getNextWifiGroupBySsid(String ssid) {
		WifiGroup found = null;

		if (!TextUtils.isEmpty(ssid) && wifiList != null) {
			int foundPos = -1;
			WifiGroup wifi = null;
			int size = wifiList.size();
			for (int i = 0; i < size; i++) {
				wifi = wifiList.get(i);

				if (ssid.equals(wifi.getSsid())) {
					foundPos = i;
					break;
				}
			}

			if (foundPos > -1 && foundPos + 1 < size) {
				found = wifiList.get(foundPos + 1);
			}
		}

		Log.d(TAG, "getNextWifiGroup " + ssid + found);

		return found;
	}

	private int getRealCount() {
		return wifiList == null ? 0 : wifiList.size();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();

		// Adds four rows after the real networks. getItem returns null for these rows and getView
		// hides them; for example, 3 networks give a count of 7 with positions 3–6 left blank.
		return realCount + 4;
	}

	@Override
	public Object getItem(int position) {
		int size = getCount();
		// For positions below getCount the modulo leaves the position unchanged: with count 7,
		// position 5 stays 5, which is not below 3, so the result is null.
		int offset = position % size;

		return offset < getRealCount() ? wifiList.get(offset) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_wifi_list_item, null);
		}

		WifiListHolder holder = null;
		// The row's child views are looked up once and kept in the tag so that recycled rows can
		// reuse them.
		if (convertView.getTag() != null) {
			holder = (WifiListHolder) convertView.getTag();
		} else {
			holder = new WifiListHolder();
			holder.progressView = (ImageView) convertView
					.findViewById(R.id.wifi_progress);
			holder.ssidView = (TextView) convertView
					.findViewById(R.id.wifi_ssid);
			holder.signalView = (ImageView) convertView
					.findViewById(R.id.wifi_signal);

			convertView.setTag(holder);
		}

		Object item = getItem(position);
		if (item != null) {
			// set visible
			convertView.setVisibility(View.VISIBLE);

			WifiGroup wifiGroup = (WifiGroup) item;
			holder.ssidView.setText(wifiGroup.getSsid());
			// The target check comes before the connected check, so a group carrying both marks
			// shows the spinner.
			if (wifiGroup.isTarget()) {
				holder.progressView
						.setImageResource(R.mipmap.wifi_progress);
				holder.progressView.setVisibility(View.VISIBLE);

				startAnim(holder.progressView);
			} else if (wifiGroup.isConnected()) {
				holder.progressView
						.setImageResource(R.mipmap.wifi_connected);
				holder.progressView.setVisibility(View.VISIBLE);

				stopAnim(holder.progressView);
			} else {
				stopAnim(holder.progressView);
				holder.progressView.setVisibility(View.INVISIBLE);
			}

			WifiGroup.Wifi first = null;
			if (wifiGroup.getWifiList() != null
					&& wifiGroup.getWifiList().size() > 0) {
				first = wifiGroup.getWifiList().get(0);
			}

			// Only the first Wifi in the group decides whether the lock variant of the signal icon
			// is shown.
			if (first != null) {
				boolean needPassword = false;
				if (first.getCipherType() != null
						&& first.getCipherType() != WifiGroup.CipherType.NONE) {
					needPassword = true;
				}

				updateSignal(wifiGroup.getSignalLevel(), needPassword,
						holder.signalView);
			}
		} else {
			// set invisible
			convertView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * An animation already attached to the view is reset and restarted; otherwise the shared
	 * spinner is attached.
	 */
	private void startAnim(View view) {
		if (view != null) {
			Animation anim = view.getAnimation();
			if (anim != null) {
				if (anim.hasStarted()) {
					anim.reset();
				}

				anim.startNow();
			} else {
				view.startAnimation(mLoadingAnim);
			}
		}
	}

	/**
	 * Any running animation is cancelled and then detached, so a recycled row stops spinning.
	 */
	private void stopAnim(View view) {
		if (view != null) {
			Animation anim = view.getAnimation();
			if (anim != null && !anim.hasEnded()) {
				anim.cancel();
			}

			view.clearAnimation();
		}
	}

	private void updateSignal(int level, boolean needPassword,
			ImageView signalView) {
		if (signalView != null) {
			// Any level other than the three named ones falls to the default branch and gets the
			// weakest icon.
			switch (level) {
			case WifiConstants.SIGNAL_STRONG:
				signalView
						.setImageResource(needPassword ? R.mipmap.signal_3_password
								: R.mipmap.signal_3);
				break;
			case WifiConstants.SIGNAL_NORMAL:
				signalView
						.setImageResource(needPassword ? R.mipmap.signal_2_password
								: R.mipmap.signal_2);
				break;
			case WifiConstants.SIGNAL_WEAK:
				signalView
						.setImageResource(needPassword ? R.mipmap.signal_1_password
								: R.mipmap.signal_1);
				break;
			case WifiConstants.SIGNAL_VERY_WEAK:
			default:
				signalView
						.setImageResource(needPassword ? R.mipmap.signal_0_password
								: R.mipmap.signal_0);
				break;
			}
		}
	}

	private View applyAlpha(int position, View item) {
		if (item != null) {
			int length = alphas.length;
			int i = position;

			// Example: position 10 is clamped to index 7, giving alpha 0.1; a negative position
			// gives 1.0.
			if (i < 0) {
				i = 0;
			} else if (i >= length) {
				i = length - 1;
			}

			ViewHelper.setAlpha(item, alphas[i]);
		}

		return item;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleIndex != firstVisibleItem
				|| this.visibleItemCount != visibleItemCount) {
			firstVisibleIndex = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
		}
	}

	/**
	 * Cached child views of a single row, stored in the row view's tag.
	 */
	static class WifiListHolder {

		ImageView progressView;

		TextView ssidView;

		ImageView signalView;
	}
}
