/*
 * Checks under Robolectric the log lines that the analytics wrappers write. ShadowLog captures
 * them by tag, and log turns them into message lists that are compared exactly.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;

import com.wb.goog.legojurassicworld.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	private static List<String> log(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void flurryEventWithOneParameter()
	{
		GameFlurry.Flurry_LogEventParam1("e", "p", "v");

		assertEquals(List.of("logEvent e {p=v}"), log("FlurryAgent"));
	}

	@Test
	public void kontagentSendsOnlyTheParametersThatFollowSetOnes()
	{
		GameKontagent.Kontagent_LogEvent("e", "a", "b", "c", true, "4", true, "9");
		// The first call sets every value and all five reach the event. The second leaves the
		// second string empty and both flags false, and only st1 remains, so c is not sent even
		// though it is set.
		GameKontagent.Kontagent_LogEvent("e", "a", "", "c", false, "4", false, "9");

		assertEquals(List.of("customEvent e {l=4, st1=a, st2=b, st3=c, v=9}", "customEvent e {st1=a}"), log("Kontagent"));
	}

	@Test
	public void gameStartsAndStopsTheSessions() throws Exception
	{
		Device.layExpansionFile("a.txt", "a");
		// setup creates, starts and resumes the activity, and pause and stop then end the
		// sessions; the expansion file is laid first so the activity finds it.
		Robolectric.buildActivity(GameActivity.class).setup().pause().stop();

		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "onEndSession"), log("FlurryAgent"));
		assertEquals(List.of("enableDebug", "startSession YOUR_KONTAGENT_API_KEY production", "sendDeviceInformation null",
				"stopSession"), log("Kontagent"));
	}
}
