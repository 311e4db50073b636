/*
 * Checks that RequestPostData.MakePostData signs parameters. Pairs with empty or blank values are
 * dropped, and the rest are sorted by name with uppercase first ("B" before "a"). Names and values
 * are joined, wrapped in the secret on both sides, and hashed with MD5 to 32 uppercase hex digits.
 * Here the input to the hash is "s" + "B连衣裙" + "a1" + "b2" + "s".
 */
package com.tortemex.shopping.util;

import static org.junit.Assert.assertEquals;

import com.tortemex.shopping.AppTestBase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class RequestPostDataTest extends AppTestBase {

	@Test
	public void signsSortedNonBlankPairsWrappedInTheSecret() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(Arrays.asList(
				new BasicNameValuePair("b", "2"), new BasicNameValuePair("d", ""),
				new BasicNameValuePair("a", "1"), new BasicNameValuePair("c", " "),
				new BasicNameValuePair("B", "连衣裙")));
		byte[] md5 = MessageDigest.getInstance("MD5").digest("sB连衣裙a1b2s".getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032X", new BigInteger(1, md5)), RequestPostData.MakePostData("s", params));
	}
}
