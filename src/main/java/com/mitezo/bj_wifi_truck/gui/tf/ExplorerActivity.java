/*
 * Browses a two-entry root (phone storage and the device TF card), then the folders of either, as
 * WrapFile items in a ListView. Opening an item goes through open, which runs initData through
 * Run. It then hands over to openStep2, which either launches a local file, offers to download a
 * remote SMB file, or replaces the list with the folder's initialised children.
 * mCurrentPathWrapFile is the shared cursor, and upward, refresh, the path title and paste all
 * read it; null means the root list is showing. A long press can set a copy source, and a later
 * paste copies it into the current folder behind a cancellable progress dialog.
 */
package com.mitezo.bj_wifi_truck.gui.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.adapter.ExplorerAdapter;
import com.mitezo.bj_wifi_truck.api.DeviceApi;
import com.mitezo.bj_wifi_truck.api.DeviceTFApi;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.ListUtil;
import com.mitezo.casa.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExplorerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnLongClickListener {
	private static final String TAG = ExplorerActivity.class.getSimpleName();
	/**
	 * Upper bound of the copy progress bar; the copy listener ignores any report above it.
	 */
	private static final int MAX_PROGRESS = 100;

	private Context mContext;

	private List<WrapFile> mWrapFiles = null;
	private List<WrapFile> mBackwardWrapFiles = null;
	private String mSDCardPath = null;
	private String mDeviceTFPath = null;
	/**
	 * Folder currently listed; null while the two root entries are shown.
	 */
	private WrapFile mCurrentPathWrapFile = null;
	/**
	 * Source picked with the copy action; nothing in this class clears it, so one copy can be
	 * pasted several times.
	 */
	private WrapFile mCutOrCopyWrapFile = null;

	/**
	 * While false, openStep2 skips hidden children when it fills the list.
	 */
	private boolean mIsShowHiddenFiles = false;

	private TextView mEmptyTxt;
	private TextView mCurPathTxt;
	private ListView mListView;
	private LinearLayout mMainLayout;

	private ExplorerAdapter mExplorerAdapter;

	/**
	 * The menu labels double as commands: showLongClickDialog compares the chosen label text to
	 * pick copy, paste or delete, so the labels there must match these exactly.
	 */
	private String[] mCopyPasteDeleteArray = { "复制", "粘贴", "删除" };
	private String[] mCopyDeleteArray = { "复制", "删除" };
	private String[] mPasteArray = { "粘贴" };

	private DeviceTFApi mDeviceTFApi;

	/**
	 * The clear-top flag removes any activities above an existing instance of this activity in the
	 * task.
	 */
	public static void actionActivity(Activity fromActivity) {
		Intent i = new Intent(fromActivity, ExplorerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fromActivity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView triggers onContentChanged, which binds the views that initMainUI needs,
		// so it must come before init.
		this.setContentView(R.layout.activity_explorer);
		Logger.d(TAG, "onCreate...");
		mContext = this;
		// checkEnvironment reads the TF root from this API, so it has to exist before init runs.
		mDeviceTFApi = new DeviceTFApi();
		init();
	}

	private void init() {
		// Paths are resolved first, then the adapter and list are built, and only then does
		// initExplorerRoot fill them.
		checkEnvironment();
		initMainUI();
		initExplorerRoot();
	}

	private void initExplorerRoot() {
		// Setting the cursor to null blanks the title and makes the next upward call close the
		// activity.
		mCurrentPathWrapFile = null;
		deleteAllItems();
		updateCurPathTitle();
		// The root entries carry only a label; onItemClick recognises them by name and swaps in
		// the real phone or TF root.
		addItem(new WrapFile(getResources().getString(R.string.phone)));
		addItem(new WrapFile(getResources().getString(R.string.huihe)));
	}

	private void checkEnvironment() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File f = Environment.getExternalStorageDirectory();
			// mSDCardPath stays null when storage is not mounted, and onItemClick then refuses the
			// phone entry.
			if (f != null)
				mSDCardPath = f.getAbsolutePath();
		}
		mDeviceTFPath = mDeviceTFApi.getRoot().getPath();

	}

	private void initMainUI() {
		// A long press on the blank area opens the paste-only menu.
		mMainLayout.setOnLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The empty text appears whenever mWrapFiles has no items, for example in an empty folder.
		mListView.setEmptyView(mEmptyTxt);

		mWrapFiles = new ArrayList<WrapFile>();
		mBackwardWrapFiles = new ArrayList<WrapFile>();

		mExplorerAdapter = new ExplorerAdapter(this, mWrapFiles);
		mListView.setAdapter(mExplorerAdapter);
		mExplorerAdapter.notifyDataSetChanged();

		updateCurPathTitle();

	}

	/**
	 * Second stage of opening, reached only after initData returned true. The loader from open
	 * stays up until a branch here, or the child-initialising task, calls stopLoad.
	 */
	private void openStep2(final WrapFile wrapFile, boolean addToBackwardFiles) {
		try {
			if (!wrapFile.exists()) {
				stopLoad();
			} else if (!wrapFile.canRead()) {
				stopLoad();
			} else if (wrapFile.isFile()) {
				stopLoad();
				// A remote file is downloaded into the temporary folder after the user confirms;
				// open=true makes the finished copy open in another app.
				if (wrapFile.isSmbFileType()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(getResources().getString(R.string.whether_download_to_phone));
					builder.setTitle(getResources().getString(R.string.tips));
					builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showCopyProgressDialog(wrapFile, new WrapFile(FileUtils.getDownloadTmpDir()), true);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				} else {
					FileUtils.openFileFrom3thApp(mContext, wrapFile.getFile());
				}
			} else if (wrapFile.isDirectory()) {
				// The old listing is cleared and the cursor moved before the children load, so the
				// title shows the new path while the loader runs.
				deleteAllItems();
				mCurrentPathWrapFile = wrapFile;
				updateCurPathTitle();
				if (addToBackwardFiles) {
					// Only forward navigation records the parent; refresh passes false, so
					// reopening the same folder adds nothing.
					mBackwardWrapFiles.add(mCurrentPathWrapFile.getParentFile());
				}

				// Each listed child still needs initData before it can be shown, and that happens
				// in call() below.
				final List<WrapFile> wrapFiles = wrapFile.listFiles();
				// An empty folder leaves the list cleared, so the empty-view text shows.
				if (ListUtil.isEmpty(wrapFiles)) {
					stopLoad();
				} else {
					Run.getInstance().submit(new ThreadListener<Boolean>() {

						@Override
						public void onSuccess(Boolean result) {
							stopLoad();
							// Children are added directories first, and each group keeps its
							// listing order.
							if (result.booleanValue()) {
								List<WrapFile> wrapFilesSort = FileUtils.sortDirFirst(wrapFiles);
								for (WrapFile wf : wrapFilesSort) {
									if (!mIsShowHiddenFiles && wf.isHidden()) {
										continue;
									}
									addItem(wf);
								}
							} else {
								// A false result means a child failed to initialise; nothing is
								// added, and only remote folders report it.
								if (wrapFile.isSmbFileType()) {
									Toast.makeText(mContext, getResources().getString(R.string.not_find_huihe), Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFail(Throwable e) {
							stopLoad();
							if (wrapFile.isSmbFileType()) {
								Toast.makeText(mContext, getResources().getString(R.string.not_find_huihe), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public Boolean call() throws Exception {
							boolean ok = true;
							// The loop stops at the first failure: with ten children and the third
							// failing, the last seven are skipped, the result is false, and none
							// of the children are listed.
							for (WrapFile wf : wrapFiles) {
								if (!wf.initData()) {
									ok = false;
									break;
								}
							}
							return ok;
						}

					});
				}
			}
		} catch (Exception e) {
			// Any exception from the checks ends the load, and the only trace is the log line.
			Logger.e(TAG, "" + e);
			stopLoad();
		}
	}

	/**
	 * First stage of opening: the loader shows at once and wrapFile.initData runs through Run. A
	 * true result continues to openStep2; a false result keeps the current list; an exception
	 * resets to the root list.
	 */
	private void open(final WrapFile wrapFile, final boolean addToBackwardFiles) {
		Logger.i(TAG, "open");
		startLoad(getResources().getString(R.string.tips), getResources().getString(R.string.loading));
		Run.getInstance().submit(new ThreadListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (!result.booleanValue()) {
					stopLoad();
					if (wrapFile.isSmbFileType()) {
						Toast.makeText(mContext, getResources().getString(R.string.not_find_huihe), Toast.LENGTH_SHORT).show();
					}
				} else {
					openStep2(wrapFile, addToBackwardFiles);
				}

			}

			@Override
			public void onFail(Throwable e) {
				stopLoad();
				if (wrapFile.isSmbFileType()) {
					Toast.makeText(mContext, getResources().getString(R.string.not_find_huihe), Toast.LENGTH_SHORT).show();
				}
				initExplorerRoot();
			}

			@Override
			public Boolean call() throws Exception {
				return wrapFile.initData();
			}

		});

	}

	private void addItem(WrapFile wrapFile) {
		Logger.i(TAG, "addItem");
		// Each add notifies the adapter, so filling a folder of n children triggers n refreshes.
		mWrapFiles.add(wrapFile);
		mExplorerAdapter.notifyDataSetChanged();
	}

	private void deleteItem(WrapFile wrapFile) {
		Logger.i(TAG, "deleteItem");
		mWrapFiles.remove(wrapFile);
		mExplorerAdapter.notifyDataSetChanged();
	}

	private void deleteAllItems() {
		Logger.i(TAG, "deleteAllItems");
		mWrapFiles.clear();
		mExplorerAdapter.notifyDataSetChanged();
	}

	/**
	 * At the root, or before anything is opened, this closes the activity. At the top of phone
	 * storage or the TF root it returns to the root list rather than going above it. Anywhere else
	 * it opens the parent and records that step like a forward one.
	 */
	public void upward() {
		if (mCurrentPathWrapFile != null && !mCurrentPathWrapFile.isExplorerRoot()) {
			if (mCurrentPathWrapFile.getAbsolutePath().equals(mSDCardPath) || mCurrentPathWrapFile.getAbsolutePath().equals(mDeviceTFPath)) {
				initExplorerRoot();
			} else {
				open(mCurrentPathWrapFile.getParentFile(), true);
			}
		} else {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Reloads the listed folder after a delete or paste; at the root it does nothing.
	 */
	public void refresh() {
		if (mCurrentPathWrapFile != null) {
			open(mCurrentPathWrapFile, false);
		}
	}

	/**
	 * A null array shows no dialog at all, which is how menus with no available action are
	 * suppressed.
	 */
	private void showLongClickDialog(final String[] array, final WrapFile wrapFile) {
		if (null != array) {
			new AlertDialog.Builder(mContext).setTitle(R.string.operation).setItems(array, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String selectStr = array[which];
					if ("复制".equals(selectStr)) {
						mCutOrCopyWrapFile = wrapFile;
					} else if ("粘贴".equals(selectStr)) {
						// Paste always targets the listed folder, even when the menu came from a
						// long-pressed directory entry.
						showCopyProgressDialog(mCutOrCopyWrapFile, mCurrentPathWrapFile,false);
					} else if ("删除".equals(selectStr)) {
						// Delete acts on the pressed item; the empty-space menu passes null but
						// offers only paste, so it never reaches here.
						delete(wrapFile);
					}
				}
			}).create().show();
		}
	}

	/**
	 * Long press on empty space only offers paste, and only inside a folder once something has been
	 * copied.
	 */
	@Override
	public boolean onLongClick(View v) {
		String[] array = null;
		if (mCutOrCopyWrapFile != null && mCurrentPathWrapFile != null) {
			array = mPasteArray;
		}
		showLongClickDialog(array, null);
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		WrapFile wrapFile = mExplorerAdapter.getItem(position);
		// The root entries get no menu.
		if (wrapFile != null && !wrapFile.isExplorerRoot()) {
			String[] array = null;
			// Directories are never copied or deleted from here; they offer only paste, and only
			// once a source is set.
			if (wrapFile.isDirectory()) {
				if (mCutOrCopyWrapFile != null) {
					array = mPasteArray;
				}
			} else {
				if (mCutOrCopyWrapFile != null) {
					array = mCopyPasteDeleteArray;
				} else {
					array = mCopyDeleteArray;
				}
			}
			showLongClickDialog(array, wrapFile);
		}
		return false;
	}

	/**
	 * Asks for confirmation, then deletes through Run. On success it reloads the folder so the
	 * item disappears; on failure it only shows a toast and leaves the list as it is.
	 */
	private void delete(final WrapFile wrapFile) {
		new AlertDialog.Builder(mContext).setTitle(R.string.tips).setMessage(this.getString(R.string.dialog_file_delete_message, wrapFile.getName()))
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Run.getInstance().submit(new ThreadListener() {

							@Override
							public void onSuccess(Object result) {
								refresh();
							}

							@Override
							public void onFail(Throwable e) {
								Toast.makeText(mContext, R.string.delete_file_failed_and_pls_try_more, Toast.LENGTH_SHORT).show();
							}

							@Override
							public Object call() throws Exception {
								wrapFile.delete();
								return null;
							}

						});
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WrapFile wrapFile = mExplorerAdapter.getItem(position);
		if (wrapFile != null) {
			// Root entries are replaced by the real TF or phone storage root before opening;
			// ordinary items are opened as they are.
			if (wrapFile.isExplorerRoot()) {
				if (getResources().getString(R.string.huihe).equals(wrapFile.getName())) {
					wrapFile = new WrapFile(mDeviceTFApi.getRoot());
				} else if (getResources().getString(R.string.phone).equals(wrapFile.getName())) {
					if (mSDCardPath == null) {
						Toast.makeText(mContext, R.string.phone_storage_unavailable, Toast.LENGTH_SHORT).show();
						return;
					}
					wrapFile = new WrapFile(new File(mSDCardPath));
				}
			}
			open(wrapFile, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.i(TAG, "onKeyDown");
		switch (keyCode) {
		// Back is consumed and routed to upward, so it walks up through the folders before it
		// leaves the activity.
		case KeyEvent.KEYCODE_BACK:
			upward();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs from setContentView in onCreate, so these views are bound before init uses them.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mListView = (ListView) findViewById(R.id.tf_ListView);
		mEmptyTxt = (TextView) findViewById(R.id.tf_empty_TextView);
		mCurPathTxt = (TextView) findViewById(R.id.tf_path_TextView);
		mMainLayout = (LinearLayout) findViewById(R.id.tf_main_LinearLayout);
	}

	private void updateCurPathTitle() {
		if (mCurrentPathWrapFile != null && !mCurrentPathWrapFile.isExplorerRoot()) {
			final String sharePrefix = "smb://%s/sdcard";
			String title = mCurrentPathWrapFile.getAbsolutePath().replaceFirst(String.format(sharePrefix, DeviceApi.BOX_HOST), getResources().getString(R.string.huihe));
			mCurPathTxt.setText(title);
		} else {
			mCurPathTxt.setText("");
		}
	}

	/**
	 * Closes with the same fade that upward uses when leaving from the root.
	 */
	public void BackBtn(View v) {
		finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * Copies through Run behind a horizontal progress dialog on a 0 to 100 scale; the cancel
	 * button asks src to stop copying.
	 */
	private void showCopyProgressDialog_inner(final WrapFile src, final WrapFile tar,final boolean open) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(R.string.tips);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(MAX_PROGRESS);
		progressDialog.setProgress(0);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						src.copyCancle();
					}

				});
		progressDialog.show();

		Run.getInstance().submit(new ThreadListener<WrapFile>() {

			@Override
			public void onSuccess(WrapFile wf) {
				// A null result skips both opening and refreshing, and only closes the dialog.
				if (wf != null) {
					// A download opens the copy in another app; a paste reloads the folder so the
					// copy shows.
					if (open) {
						Toast.makeText(mContext, mContext.getString(R.string.save_to) + wf.getAbsolutePath(), Toast.LENGTH_SHORT).show();
						FileUtils.openFileFrom3thApp(mContext, wf.getFile());
					} else {
						refresh();
					}
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFail(Throwable e) {
				// Failed pastes show the same download-failed message as failed downloads.
				Toast.makeText(mContext, mContext.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}

			@Override
			public WrapFile call() throws Exception {
				return src.copy(tar, new WrapFile.CopyListener() {

					@Override
					public void copying(int progress) {
						// Values above MAX_PROGRESS are dropped, not capped, so the bar stays
						// where it was.
						if (progress <= MAX_PROGRESS) {
							progressDialog.setProgress(progress);
						}
					}

					@Override
					public void copyed() {
					}
				});
			}

		});
	}

	/**
	 * Shared entry for downloads (open=true) and pastes; only pastes check the current folder for
	 * clashes first.
	 */
	public void showCopyProgressDialog(final WrapFile src, final WrapFile tar,final boolean open) {
		boolean has = false;
		if(!open){
			// mCurrentPathWrapFile is non-null here: paste is only offered inside a folder.
			List<WrapFile> list = mCurrentPathWrapFile.listFiles();
			if (!(null == list || 0 == list.size())) {
				for (WrapFile wf : list) {
					// Pasting into the source's own folder returns without copying or any message.
					// A different entry with the same name instead asks whether to overwrite.
					if (wf.getAbsolutePath().equals(src.getAbsolutePath())) {
						return;
					} else if (wf.getName().equals(src.getName())) {
						has = true;
						break;
					}
				}
			}
		}

		if (has) {
			new AlertDialog.Builder(mContext).setTitle(R.string.tips).setMessage(R.string.whether_override)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							showCopyProgressDialog_inner(src, tar,open);
						}
					}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();
		} else {
			showCopyProgressDialog_inner(src, tar,open);
		}

	}
}
