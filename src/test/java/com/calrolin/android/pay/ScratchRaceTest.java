package com.calrolin.android.pay;

import com.calrolin.android.model.Params;
import com.calrolin.android.utils.HttpUtil;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScratchRaceTest {
	@Test
	public void race() {
		Backend.start();
		final AtomicInteger ok = new AtomicInteger(), bad = new AtomicInteger(), wrong = new AtomicInteger();
		for (int i = 0; i < 60; i++) {
			final boolean cfg = i % 2 == 0;
			Params p = new Params();
			p.addParameter("appkey", "zv-pay-1001");
			p.addParameter("uid", "race");
			HttpUtil.get(cfg ? "https://pay.gamepay.example/api/index/act/mobile_get_config" : "https://billing.example/api/index/act/mobile_check_order", p, new HttpUtil.StringCallback() {
				public void onSuccess(String s) { ok.incrementAndGet(); if (cfg != s.contains("hidden")) wrong.incrementAndGet(); }
				public void onFailure(Throwable t, String s) { bad.incrementAndGet(); System.out.println("FAIL " + t); }
			});
		}
		Looper.idleUntil(new Callable<Boolean>() { public Boolean call() { return ok.get() + bad.get() == 60; } });
		System.out.println("RESULT ok=" + ok + " bad=" + bad + " wrong=" + wrong);
	}
}
