/*
 * Inflates a demo information panel whose "more" button forwards clicks to the hosting activity.
 * The link to the activity is made in onAttach, and only when the activity implements
 * MoreButtonListener.
 */
package com.teltetix.iezvu.demo;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.optoma.hdcastpro.R;

public class DemoInfoFragment extends Fragment {
	public interface MoreButtonListener {
		void onMoreClicked();
	}
	private MoreButtonListener listener;
	private TextView infoText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the interface leaves listener null, and button
		// clicks are then ignored.
		if (activity instanceof MoreButtonListener) {
			listener = (MoreButtonListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.demo_info_fragment, container, false);
		Button moreButton = (Button)v.findViewById(R.id.more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMoreClicked();
				}
			}
		});
		// Kept as a field so the fragment holds a reference to the text view after inflation.
		infoText = (TextView)v.findViewById(R.id.demo_info_text);
		return v;
	}

}
