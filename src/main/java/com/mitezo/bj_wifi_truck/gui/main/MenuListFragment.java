/*
 * Side menu list for the main screen, with login name, logout and change-password controls above
 * six fixed entries. Rows come from the parallel menus and icons arrays, and a row's position
 * matches the OPTION_ constant used in onListItemClick, so reordering one array means reordering
 * the other and the constants too. An "action_dot" receiver, registered on the host activity once
 * the adapter exists, redraws the rows so the notification entry shows or hides its new-item
 * marker. Settings and identity verification are gated on the App's getUserReal() value, and
 * password change on getLoginIdx().
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.device.DeviceSettingActivity;
import com.mitezo.bj_wifi_truck.gui.login.GetIdCertificationActivity;
import com.mitezo.bj_wifi_truck.util.AccountUtils;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.ErrorUtils;

public class MenuListFragment extends ListFragment {

	/**
	 * Must stay the same length as icons; onActivityCreated indexes both with the same position.
	 */
	private static String[] menus = {"搜索","通知","设置","反馈","关于","实名认证"};
	private static int[] icons = { R.drawable.slide_find,
									R.drawable.slide_announce,
									R.drawable.slide_setting,
									R.drawable.slide_feedback,
									R.drawable.slide_about,
									R.drawable.slide_verification
									};
	private App mApp;
	private ImageView mImageHead;// 头像
	private Activity mActivity;

	
	/**
	 * OPTION_FIND has no case in onListItemClick, so tapping that row does nothing.
	 */
	private final int OPTION_FIND=0;
	private final int OPTION_NOTIFY=1;
	private final int OPTION_SETTING=2;
	private final int OPTION_FEEDBACK=3;
	private final int OPTION_ABOUT_US=4;
	private final int OPTION_ID_CERTIFICATION=5;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, container, false);
		mActivity = getActivity();
		mApp = (App) mActivity.getApplicationContext();

		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());
		// Adds rows in array order, which is what makes list position equal to the OPTION_
		// constants.
		for (int option = 0; option < menus.length; option++) {
			adapter.add(new SampleItem(menus[option], icons[option]));
		}
		setListAdapter(adapter);

		// Registered on the host activity, so onDestroy must unregister from the same activity.
		getActivity().registerReceiver(mReceiver,
				new IntentFilter("action_dot"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing the rows picks up any change to the new-notification flag made while this
		// fragment was paused.
		if (getListAdapter() != null) {
			((SampleAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int option, long id) {
		Class<?> next = null;

		// Cases that only show a message leave next null, so no activity is started.
		switch (option) {
		case OPTION_NOTIFY:
			next = NotificationListActivity.class;
			break;
		case OPTION_SETTING:
			// 判断实名认证状态
			if (mApp.getUserReal() == 1) {
				// Settings opens only for a getUserReal() value of 1; otherwise
				// ErrorUtils.showUserReal is told the actual status.
				next = DeviceSettingActivity.class;
			} else {
				ErrorUtils.showUserReal(mActivity.getApplicationContext(),
						mApp.getUserReal());
			}
			break;
		case OPTION_FEEDBACK:
			next = FeedbackActivity.class;
			break;
		case OPTION_ABOUT_US:
			next = AboutUsActivity.class;
			break;
		case OPTION_ID_CERTIFICATION:
			// 是否已经通过实名认证
			if (mApp.getUserReal() == 1) {
				Toast.makeText(mActivity.getApplicationContext(), "你已经通过了实名认证",
						Toast.LENGTH_LONG).show();
			} else {
				next = GetIdCertificationActivity.class;
			}
			break;
		}

		// Every destination starts with the same slide-in animation from the host activity.
		if (next != null) {
			Intent intent = new Intent(mActivity, next);
			mActivity.startActivity(intent,
					Animation.getPageSlideInAnim(mActivity));
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {

		// 登陆名
		TextView textViewLogin = (TextView) view
				.findViewById(R.id.textViewLogin);

		// 注销用户按钮
		TextView txtViewLogout = (TextView) view
				.findViewById(R.id.textViewDestroyAccount);
		txtViewLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});

		// 修改密码
		TextView txtViewChangePassword = (TextView) view
				.findViewById(R.id.textViewChangePassword);
		txtViewChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Password change is offered only when getLoginIdx() is 0; any other value shows
				// the third-party login message.
				if (mApp.getLoginIdx() == 0) {
					Intent intent = new Intent(mActivity,
							ChangePasswordActivity.class);
					mActivity.startActivity(intent,
							Animation.getPageSlideInAnim(mActivity));
				} else {
					String message = "第三方登陆不支持修改密码!";
					Toast.makeText(mActivity.getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 显示头像
		mImageHead = (ImageView) view.findViewById(R.id.profile_image);
		// 头像
		Bitmap headBitmap = null;
		// 第三方登陆时读取其头像
		if (mApp.getLoginIdx() == 1) {
			// Only login indexes 1 and 2 load an avatar; for any other index, or a null bitmap,
			// the image view keeps whatever its layout sets.
			headBitmap = mApp.getUserHeadIcon(1);
		} else if (mApp.getLoginIdx() == 2) {
			headBitmap = mApp.getUserHeadIcon(2);
		}

		if (headBitmap != null) {
			mImageHead.setImageBitmap(headBitmap);
		}

	}

	/*----- 注销用户  -----*/

	/**
	 * 显示注销提示
	 */
	private void showConfirmDialog() {

		final Dialog dialog = new Dialog(mActivity);
		// 去掉标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);

		// 界面赋值
		TextView txtViewTitle = (TextView) dialog
				.findViewById(R.id.txtViewTitle);
		txtViewTitle.setText("是否退出当前帐号");

		// 确定
		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs out and finishes the host activity; the dialog is not dismissed here and
				// goes away with its activity.
				AccountUtils.logout(mActivity);
				mActivity.finish();
			}

		});
		// 取消
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_dot")) {
				if (getListAdapter() != null) {
					((SampleAdapter) getListAdapter()).notifyDataSetChanged();
				}
			}
		}
	};

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource 0 is passed because getView inflates menu_row itself and never uses the
			// default layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses recycled rows, so the marker visibility below must be set in both branches or
			// stale state would carry over.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.menu_row, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			// The new-notification marker appears only on the notification row, and only while the
			// App flag is set.
			if (mApp.isNewNotification() && position == OPTION_NOTIFY) {
				convertView.findViewById(R.id.row_new_notifiction)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.row_new_notifiction)
						.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Plain holder for one row's label and icon resource.
	 */
	private class SampleItem {
		public String tag;
		public int iconRes;

		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

}
