/*
 * Gives each subclass a logger whose prefix holds the creation time and the subclass's simple
 * name, set in the constructor so subclass constructors can already log.
 */
package com.calrolin.android;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.text.MessageFormat;

/**
 * 方便打log的基类
 */
public class CommonBase {
	public CommonBase() {
		super();

		String timepre = MessageFormat.format(
				Settings.LOG_PREFIX_TEMPLATE,
				Cutil.getDateNowStr(),
				this.getClass().getSimpleName()
				);
		logger = new LogUtil("337sdkV2",timepre);
	}

	protected LogUtil logger = null;
	
}
