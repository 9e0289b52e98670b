package com.belvavik.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.g5e.KDNativeContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/**
 * The cross-promo SDK (its stand-in) as the game drives it: started with the engine, stopped by
 * the activity's launcher.
 */
@RunWith(HostRunner.class)
public class XPromoLauncherTest {

	@Test
	public void startsWithTheEngineAndStops() throws Exception {
		EngineJNIActivity activity = Host.startGame(new Intent()).get();
		try {
			KDNativeContext context = KDNativeContext.last;
			assertSame(activity, context.activity);
			assertTrue(context.running);
			activity.checkXPromo();
			// onDestroy stops it and then ends the process (System.exit), so the test makes that
			// stop call on the activity's own launcher.
			Field launcher = EngineJNIActivity.class.getDeclaredField("xpromoLauncher");
			launcher.setAccessible(true);
			((XPromoLauncher) launcher.get(activity)).stop();
			assertFalse(context.running);
		} finally {
			Host.stopGame(activity);
		}
	}
}
