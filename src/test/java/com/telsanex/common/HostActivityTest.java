package com.telsanex.common;

import static org.junit.Assert.assertEquals;

import com.game.sdk.TestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

	@Test
	public void initReportsToLua() throws Exception {
		TestEnv.startHost();
		String line = TestEnv.awaitEngine("nativeSetEventToLua 10008 ");
		assertEquals(0, new JSONObject(line.substring(line.indexOf('{'))).getInt("result"));
	}
}
