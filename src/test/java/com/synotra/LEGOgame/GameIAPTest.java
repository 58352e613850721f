package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.synotra.LEGOgame.util.IabHelper;
import com.synotra.LEGOgame.util.IabResult;
import com.synotra.LEGOgame.util.Inventory;
import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameIAPTest
{
	private GameActivity game;

	@Before
	public void startGame() throws Exception
	{
		Device.layExpansionFile("a.txt", "a");
		game = Device.launch(null);
	}

	@Test
	public void initConnectsToThePlayStoreAndExitDisconnects() throws Exception
	{
		Device.registerPlayStore();
		GameIAP.FromNative_Init();
		Device.idleUntil(GameIAP::FromNative_IsConnected);
		assertTrue(GameIAP.FromNative_IsConnected());

		GameIAP.FromNative_Exit();
		assertFalse(GameIAP.FromNative_IsConnected());
	}

	@Test
	public void withoutThePlayStoreSetupFails()
	{
		GameIAP.FromNative_Init();
		ShadowLooper.idleMainLooper();

		assertFalse(GameIAP.FromNative_IsConnected());
		assertTrue(ShadowLog.getLogsForTag("TTF-GameIAP").stream().anyMatch(
				log -> log.msg.contains("Problem setting up in-app billing") && log.msg.contains("unavailable")));
	}

	@Test
	public void emptyCatalogueHasNoPriceNoPurchaseAndBuysNothing()
	{
		// Without Init there is no catalogue: item 0 has price "", is not owned, and a purchase
		// starts no activity.
		assertEquals("", GameIAP.FromNative_GetPrice(0));
		assertFalse(GameIAP.FromNative_IsItemPurchased(0));
		GameIAP.FromNative_Purchase(0);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void foreignActivityResultIsLeftAlone() throws Exception
	{
		Device.registerPlayStore();
		GameIAP.FromNative_Init();
		Device.idleUntil(GameIAP::FromNative_IsConnected);

		// 1234 is a request code that nothing claims here, so the activity logs it as not handled
		// and no purchase check is flagged.
		ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, 1234),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertTrue(ShadowLog.getLogsForTag("TTF-GameActivity").stream().anyMatch(log -> log.msg.equals("onActivityResult not handled")));
		assertFalse(GameIAP.FromNative_NeedToCheckPurchase());
	}

	@Test
	public void helperVerifiesConsumesAndPricesPurchases() throws Exception
	{
		// A fresh RSA pair signs the purchase JSON with SHA1withRSA, and IabHelper gets the Base64
		// of the encoded public key, so the owned item's signature verifies.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String purchase = "{\"productId\":\"gems\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(purchase.getBytes());
		PlayStoreBillingService store = Device.registerPlayStore();
		store.addOwnedItem(purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
		IabHelper helper = new IabHelper(game, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		// Slots 0 to 3 catch the setup result, the inventory, the consume result and the purchase
		// result; each wait below polls its slot until the callback fills it.
		Object[] results = new Object[4];

		helper.startSetup(result -> results[0] = result);
		Device.idleUntil(() -> results[0] != null);
		helper.queryInventoryAsync((result, inventory) -> results[1] = inventory);
		Device.idleUntil(() -> results[1] != null);
		assertNotNull(((Inventory) results[1]).getPurchase("gems"));

		helper.consumeAsync(((Inventory) results[1]).getPurchase("gems"), (item, result) -> results[2] = result);
		Device.idleUntil(() -> results[2] != null);
		assertTrue(((IabResult) results[2]).isSuccess());
		// The consume already removed token-1 from the store, so consuming it again gets 8, its
		// item-not-owned code.
		assertEquals(8, store.consumePurchase(3, game.getPackageName(), "token-1"));

		// The store lists no product details, so the price for gems comes back empty.
		assertEquals("", helper.getPricesDev(new ArrayList<String>(Collections.singletonList("gems")), "gems"));

		// With a purchase screen set, getBuyIntent answers OK and the flow can launch under
		// request code 10001.
		store.setPurchaseScreen(PendingIntent.getActivity(game, 0, new Intent("purchase"), PendingIntent.FLAG_IMMUTABLE));
		helper.launchPurchaseFlow(game, "gems", 10001, (result, info) -> results[3] = result, "");
		// The result carries the real purchase data but a signature of 256 zero bytes that the key
		// never made. So handleActivityResult claims the request code yet reports that
		// verification failed.
		Intent forged = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP));
		assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, forged));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) results[3]).getResponse());
	}
}
