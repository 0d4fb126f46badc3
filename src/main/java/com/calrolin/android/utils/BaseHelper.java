package com.calrolin.android.utils;

import com.calrolin.android.CommonBase;

/**
 * Base of the helper singletons: gives each one its own logger.
 */
public class BaseHelper extends CommonBase {
}
