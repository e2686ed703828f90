/*
 * Callback that receives a control-button click as an int.
 */
package com.akamai.amp.uimobile.generic.listeners;

public interface IMediaPlayerControllerListener {
	void onButtonClicked(int button);
}
