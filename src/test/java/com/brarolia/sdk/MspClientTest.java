package com.brarolia.sdk;

import static org.junit.Assert.assertEquals;

import com.brarolia.sdk.action.MspAction;

import org.junit.Test;

public class MspClientTest {

	/**
	 * An account without a type used to throw from the From header's null attribute.
	 */
	@Test
	public void invoteQueuesAnActionWhoseAccountHasNoType() throws Exception {
		MspClient client = MspClient.createClient(new MspClientSetting());
		MspAction action = new MspAction();
		action.getLoginInfo().setAccount("13800000000");
		action.setActionName("GetAppProfile");

		assertEquals(0, client.invote(action, null));
		assertEquals(1, client.requestTable.size());
	}
}
