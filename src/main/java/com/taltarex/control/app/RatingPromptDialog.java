/*
 * Two-button rating prompt. Cancel only closes it, while OK opens the store page for this app's
 * package name, closes the dialog and stores that the prompt should no longer be shown. Each
 * choice is logged as a labelled event, and the constructor's context is used for starting the
 * activity, reading resources and writing preferences.
 */
package com.taltarex.control.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltarex.util.EventLogger;

public class RatingPromptDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView cancelButton;
	private TextView okButton;
	private Context context;
	
	public RatingPromptDialog(Context context) {
		super(context, R.style.DialogLocate);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty bitmap drawable draws nothing, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setContentView(R.layout.rating_prompt_dialog);
		
		cancelButton = (TextView) findViewById(R.id.rating_prompt_cancel);
		cancelButton.setOnClickListener(this);
		
		okButton = (TextView) findViewById(R.id.rating_prompt_ok);
		okButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton) {
			dismiss();
			EventLogger.logLabeledEvent(context, "cp_rating_prompt_dialog", "Cancel");
		} else if (v == okButton) {
			Uri empUri=Uri.parse("market://details?id="+context.getResources().getString(R.string.package_name));
			Intent intent=new Intent(Intent.ACTION_VIEW, empUri);
			// NEW_TASK is needed because the context passed in may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No store app; the prompt still closes.
			}
			dismiss();
			
			// Only the OK path writes this flag; cancelling leaves the stored value unchanged.
			ControlPrefs.setShowRatingPromptDialog(context, false);
			EventLogger.logLabeledEvent(context, "cp_rating_prompt_dialog", "OK");
		}
	}

}
