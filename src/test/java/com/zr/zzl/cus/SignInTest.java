package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInTest extends AppTest {

	/** Register (guide → 注册 → regist_btn_rl) signs up and in, and reaches the main screen. */
	@Test
	public void registerSignsUpAndIn() {
		String name = uniqueName();
		MainActivity main = signUp(name);
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
	}
}
