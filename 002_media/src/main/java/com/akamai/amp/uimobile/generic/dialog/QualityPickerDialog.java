/*
 * Holds a video view, a list of quality labels and the checked index, and builds a new
 * single-choice dialog from them on each show. Picking an entry stores its index, passes the same
 * index to the player, and closes the dialog, so the next show preselects it. If no view is set, a
 * pick only changes the checked index.
 */
package com.akamai.amp.uimobile.generic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.akamai.amp.media.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice dialog of the player's quality levels; picking one switches the player to it.
 */
public class QualityPickerDialog {
	private final Context mContext;
	private VideoPlayerView mVideoView;
	private List<String> qualityLevels = new ArrayList<String>();
	/**
	 * -1 preselects no entry in the dialog.
	 */
	private int checkedItem = -1;
	private AlertDialog dialog;

	public QualityPickerDialog(Context context) {
		mContext = context;
	}

	public void setVideoPlayerView(VideoPlayerView videoView) {
		mVideoView = videoView;
	}

	public void setQualityLevels(List<String> qualityLevels) {
		// Only the reference is stored, so later changes to the list appear at the next show.
		this.qualityLevels = qualityLevels;
	}

	public void setCheckedItem(int index) {
		checkedItem = index;
	}

	public void show() {
		CharSequence[] items = qualityLevels.toArray(new CharSequence[0]);
		dialog = new AlertDialog.Builder(mContext)
			.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The index follows the list order, and the player receives that same index.
					checkedItem = which;
					if (mVideoView != null) {
						mVideoView.setQualityLevel(which);
					}
					dialogInterface.dismiss();
				}
			})
			.create();
		dialog.show();
	}

	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		// False before the first show.
		return dialog != null && dialog.isShowing();
	}
}
