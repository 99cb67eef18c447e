package com.GalmeLio.Legions.en;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Started by MainActivity.ShowFaceBook: opens the Facebook page read from strings.xml and ends.
 */
public class MyFaceBook extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.FackBookLink)));
		finish();
	}
}
