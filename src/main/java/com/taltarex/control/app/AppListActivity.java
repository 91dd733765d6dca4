package com.taltarex.control.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.taltarex.control.MemoryCleaner;

import java.util.List;

/**
 * A screen of app lists; appAdapter is the adapter of the list on screen.
 */
public class AppListActivity extends Activity {

	AppListAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryCleaner.init(this);
	}

	/** A list page of the given apps. */
	ListView createAppList(List<PackageInfo> apps) {
		ListView list = new ListView(this);
		list.setAdapter(new AppListAdapter(this, apps));
		list.setOnItemClickListener(new WhiteListItemClickListener(this));
		return list;
	}
}
