/*
 * Lists one folder's entries by name, sorted, and hands back the one tapped. files and the
 * adapter's names share one index, which is how a row position becomes a file.
 */
package com.spring.bird.game2048plus;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * File chooser shown as a dialog. It lists the files of the folder that the intent's data names,
 * under the title in the extra "explorer_title". A click returns that file's Uri with RESULT_OK;
 * back leaves the default RESULT_CANCELED.
 */
public class ExDialog extends ListActivity {
	/**
	 * Starts empty, so a folder that cannot be listed shows an empty list instead of failing on a
	 * null array.
	 */
	private File[] files = new File[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("explorer_title"));
		File[] listed = new File(getIntent().getData().getPath()).listFiles();
		if (listed != null) {
			files = listed;
			// Sorting files in place before names is built keeps names[i] the name of files[i].
			Arrays.sort(files);
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes files directly because the adapter holds the names in the same order.
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files[position])));
		finish();
	}
}
