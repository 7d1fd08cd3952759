/*
 * Event that carries an AppIntro, identified by EVENT_APP_INTRO; the AppIntro stays null until
 * setAppIntro is called after construction.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.res.AppIntro;

public class AppIntroEvent extends BaseEvent {
	private AppIntro appIntro;

	public AppIntroEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_APP_INTRO;
	}

	public AppIntro getAppIntro() {
		return appIntro;
	}

	public void setAppIntro(AppIntro appIntro) {
		this.appIntro = appIntro;
	}
}
