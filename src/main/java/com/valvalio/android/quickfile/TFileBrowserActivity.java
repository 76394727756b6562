package com.valvalio.android.quickfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.browser.files.FileComparatorByName;
import com.valvalio.browser.files.FileItemForOperation;
import com.valvalio.browser.utils.FileItemListener;
import unnamed.CarrierUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File picker of the send side: lists a folder (folders first, by name), opens a folder on a tap
 * and returns a tapped file as RESULT_OK with its path in the extra "FilePath".
 */
public class TFileBrowserActivity extends Activity implements AdapterView.OnItemClickListener,
		FileItemListener {

	private File mRoot;
	private File mCurrentDir;
	private List<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_browser);

		((TextView) findViewById(R.id.navigation_bar_title_textview)).setText("选择文件");
		findViewById(R.id.navigation_bar_right_button).setVisibility(View.INVISIBLE);
		Button back = (Button) findViewById(R.id.navigation_bar_left_button);
		back.setBackgroundResource(R.drawable.navigation_bar_back_icon_xml);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tvPath = (TextView) findViewById(R.id.tv_path);
		ListView lvFiles = (ListView) findViewById(R.id.lv_files);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvFiles.setAdapter(mAdapter);
		lvFiles.setOnItemClickListener(this);

		mRoot = CarrierUtil.isCanUseSdCard() ? Environment.getExternalStorageDirectory() : new File("/");
		showDir(mRoot);
	}

	private void showDir(File dir) {
		mCurrentDir = dir;
		tvPath.setText(dir.getPath());
		mFiles.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			mFiles.addAll(Arrays.asList(files));
			Collections.sort(mFiles, new FileComparatorByName());
		}
		mAdapter.clear();
		for (File file : mFiles) {
			mAdapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(new FileItemForOperation(mFiles.get(position)));
	}

	@Override
	public void onItemClick(FileItemForOperation fileItem) {
		File file = fileItem.getFile();
		if (file.isDirectory()) {
			showDir(file);
			return;
		}
		Intent data = new Intent();
		data.putExtra("FilePath", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back climbs one folder until the starting one, then leaves without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mCurrentDir.equals(mRoot) && mCurrentDir.getParentFile() != null) {
			showDir(mCurrentDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
