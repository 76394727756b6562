/*
 * Shows the file-transfer history loaded through DBUtils, split into received and sent lists that
 * two tab buttons switch between. init loads all records once at creation and splits them, and
 * mList always refers to whichever list the current tab shows, because item clicks index into it.
 * Tapping a row opens a dialog whose single choice, open or delete, is stored in mSelectwhich and
 * carried out by the confirm button. Opening picks a viewer intent from the file's ending, while
 * deleting removes the entry from the list, the database and storage. The navigation bar helpers
 * look up their views by id on every call, so setContentView must run before them.
 */
package com.valvalio.android.quickfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.R;
import unnamed.ItemHistory;
import com.valvalio.db.DBUtils;
import unnamed.LogUtils;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private String mFileDir;
	/**
	 * The list the ListView currently shows; it is the same object as listReceive or listSend, so
	 * removing from it also changes that tab's list.
	 */
	private List<ItemHistory> mList;
	/**
	 * Dialog choice index, 0 for open and 1 for delete, written by the single-choice listener and
	 * read by the confirm listener.
	 */
	private int mSelectwhich;
	private List<ItemHistory> listReceive;
	private List<ItemHistory> listSend;
	private AdapterHistory mAdapterHistory;

	private Button btnReceive;
	private Button btnSend;

	ListView lvHistory;

	private View.OnClickListener navigationLeftButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * back键监听
	 */
	protected View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}

	};

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history);

		init();
	}

	private void init() {
		/* 加载nav */
		initNavigationBar();
		
		lvHistory = (ListView) findViewById(R.id.lv_history);

		btnReceive = (Button) findViewById(R.id.button_history_receive);
		btnSend = (Button) findViewById(R.id.button_history_send);

		btnReceive.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// The receive tab is selected at start, so only its text gets the highlight color here;
		// onClick recolors both buttons on later switches.
		btnReceive
				.setTextColor(getResources().getColor(R.color.color_current_flow));

		List<ItemHistory> list = DBUtils.getItemHistory(this);
		listReceive = new ArrayList<ItemHistory>();
		listSend = new ArrayList<ItemHistory>();
		ItemHistory item = null; 
		for (int i = 0; i < list.size(); i++) {
			item = list.get(i);
			if (item != null ) {
				 // An item counts as received when its receiver equals this device's model name
				 // cut to at most 20 characters; for example, a 26-character model keeps its first
				 // 20, while a 12-character one is compared whole. Every other non-null item goes
				 // to the sent list, and null items are skipped.
				 String hotspotSSID = android.os.Build.MODEL; 
				if (!TextUtils.isEmpty(hotspotSSID) && hotspotSSID.length() > 20) {
					hotspotSSID = hotspotSSID.substring(0, 20);
				}
				if (hotspotSSID.equals(item.receiver)) {
					listReceive.add(item);
				} else {
					listSend.add(item);
				}
			}
		}
		// The receive tab is the default, so mList starts as listReceive, paired with adapter mode
		// 0.
		mList = listReceive;
		mAdapterHistory = new AdapterHistory(this, mList, 0);
		lvHistory.setAdapter(mAdapterHistory);
		lvHistory.setOnItemClickListener(this);

		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling.
		lvHistory.setCacheColorHint(0);
	}
	
	// 初始化头部导航
	private void initNavigationBar() {
	

		setTitleString("传送历史");

		

		setRightButtonIsShow(false);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(navigationLeftButtonListener);
		getLeftButton().setTextColor(0xFF646464);
	}
	
	/**
	 * 跳转下一个activity的方法
	 */
	protected void goNext(Class<?> clazz, Intent intent) {
		// A null intent is replaced by an empty one, and setClass then sets the target, replacing
		// any component already on a passed intent.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
	/**
	 * 获取导航条左按钮
	 * 
	 * @return
	 */
	protected Button getLeftButton() {
		return (Button) findViewById(R.id.navigation_bar_left_button);
	}

	/**
	 * 获取导航条右按钮
	 * 
	 * @return 如果为点击的按钮，请调用该接口监听
	 */
	protected Button getRightButton() {
		return (Button) findViewById(R.id.navigation_bar_right_button);
	}

	/**
	 * 获取导航条titlebar
	 * 
	 * @return titlebar
	 */
	protected TextView getTitleTextView() {
		return (TextView) findViewById(R.id.navigation_bar_title_textview);
	}
	/**
	 * 设置导航条title
	 * 
	 * @param titleString
	 *            标题字符串
	 */
	protected void setTitleString(String titleString) {
		getTitleTextView().setText(titleString);
	}

	/**
	 * 设置左按钮背景图
	 * 
	 * @param resid
	 *            当前按钮点的图片id
	 */
	protected void setLeftButtonBg(int resid) {
		getLeftButton().setBackgroundResource(resid);
	}

	/**
	 * 设置右按钮背景图
	 * 
	 * @param resid
	 *            当前按钮点的图片id
	 */
	protected void setRightButtonBg(int resid) {
		getRightButton().setBackgroundResource(resid);
	}

	/**
	 * 设置左按钮点击监听
	 * 
	 * @param l
	 *            当前按钮点监听
	 */
	protected void setLeftButtonListener(View.OnClickListener l) {
		getLeftButton().setOnClickListener(l);
	}

	/**
	 * 设置右按钮点击监听
	 * 
	 * @param l
	 *            当前按钮点监听
	 */
	protected void setRightButtonListener(View.OnClickListener l) {
		getRightButton().setOnClickListener(l);
	}

	/**
	 * 设置当前左按钮是否显示
	 * 
	 * @param isShow
	 *            当前按钮状态
	 */
	protected void setLeftButtonIsShow(boolean isShow) {

		if (isShow) {
			getLeftButton().setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its layout space, so the title does not shift.
			getLeftButton().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置当前右按钮是否显示
	 * 
	 * @param isShow
	 *            当前按钮状态
	 */
	protected void setRightButtonIsShow(boolean isShow) {
		if (isShow) {
			getRightButton().setVisibility(View.VISIBLE);
		} else {
			getRightButton().setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Picks a viewer intent by testing the path's ending against resource arrays in a fixed order:
	 * image, web text, package, audio, video, text, PDF, Word, Excel, then PPT. The first match
	 * wins, so an ending listed in two arrays goes to the earlier type. String.endsWith is
	 * case-sensitive. startActivity can throw ActivityNotFoundException, which selectItemDialog
	 * catches.
	 */
	public void openFile(File currentPath){
		// All the extensions for Archives are not supported for now
		if (currentPath != null && currentPath.isFile()) {
			Intent theNewIntent;
			String currentPathStr = currentPath.toString();
			if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingImage))) {
				theNewIntent = OpenFiles.getImageFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingWebText))) {
				theNewIntent = OpenFiles.getHtmlFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingPackage))) {
				theNewIntent = OpenFiles.getApkFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingAudio))) {
				theNewIntent = OpenFiles.getAudioFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingVideo))) {
				theNewIntent = OpenFiles.getVideoFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingText))) {
				theNewIntent = OpenFiles.getTextFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingPdf))) {
				theNewIntent = OpenFiles.getPdfFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingWord))) {
				theNewIntent = OpenFiles.getWordFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingExcel))) {
				theNewIntent = OpenFiles.getExcelFileIntent(currentPath);
				startActivity(theNewIntent);
			} else if (checkEndsWithInStringArray(currentPathStr,
					getResources().getStringArray(R.array.fileEndingPPT))) {
				theNewIntent = OpenFiles.getPPTFileIntent(currentPath);
				startActivity(theNewIntent);
			} else {
				showMessage("无法打开，请安装相应的软件！");
			}
		} else {
			showMessage("无法打开此文件！");
		}

	}
	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// Returns true at the first matching ending; an empty array yields false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which,
			long id) {
		// which is the row position, valid for mList because the current adapter was built on that
		// same list.
		selectItemDialog(which);
	}
	public void selectItemDialog(final int index){
		final ItemHistory itemHistory = mList.get(index);
		System.out.println(itemHistory.name);
		// Reset to 0 to match the dialog's preselected open item; without it, confirming without
		// touching the choices would reuse the previous dialog's selection.
		mSelectwhich = 0;
		DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					switch(mSelectwhich){
					case 0:
						File currentPath = new File(itemHistory.filePath);
						openFile(currentPath);
						break;
					case 1:
						// The entry leaves the shown list and the adapter refreshes before the
						// database row and the file are deleted, so if a later step throws, the
						// generic catch only logs it and the row is already gone from the screen.
						mList.remove(itemHistory);
						mAdapterHistory.notifyDataSetChanged();
						DBUtils.deleteQuickFileMessage(HistoryActivity.this, itemHistory.id);
						currentPath = new File(itemHistory.filePath);
						currentPath.delete();
						break;
					}
				}catch(ActivityNotFoundException e){
					LogUtils.printThrowable(e);
					showMessage("无法打开，请安装相应的软件！");
				}catch(Exception e){
					LogUtils.printThrowable(e);
				}
			}
		};
		// Cancel closes without action; confirm runs dialogOnclicListener with whatever
		// mSelectwhich holds at that moment.
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(
				new String[] { "打开", "删除"}, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSelectwhich = which;
					}
				}
		).setNegativeButton("取消", null)
		.setPositiveButton("确定", dialogOnclicListener).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab switch builds a new adapter on the chosen list, mode 0 for receive and 1 for
		// send, and reassigns mList so later item clicks and deletions index the list now shown.
		case R.id.button_history_receive:
			mList = listReceive;
			mAdapterHistory = new AdapterHistory(this, mList, 0);
			lvHistory.setAdapter(mAdapterHistory);
			lvHistory.setOnItemClickListener(this);
			btnReceive.setBackgroundResource(R.drawable.flow_type_button);
			btnReceive.setTextColor(getResources().getColor(
					R.color.color_current_flow));

			btnSend.setTextColor(getResources().getColor(
					R.color.color_flow_note_and_detail));
			btnSend.setBackgroundResource(R.drawable.flow_type_button_unselect);
			break;
		case R.id.button_history_send:
			mList = listSend;
			mAdapterHistory = new AdapterHistory(this, mList, 1);
			lvHistory.setAdapter(mAdapterHistory);
			lvHistory.setOnItemClickListener(this);
			btnReceive.setTextColor(getResources().getColor(
					R.color.color_flow_note_and_detail));

			btnSend.setTextColor(getResources().getColor(
					R.color.color_estimate_flow));
			btnReceive
					.setBackgroundResource(R.drawable.flow_type_button_unselect);
			btnSend.setBackgroundResource(R.drawable.flow_type_button);
			break;
		}
	}
}
