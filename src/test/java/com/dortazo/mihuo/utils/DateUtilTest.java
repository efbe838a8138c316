package com.dortazo.mihuo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	/** A reply on the same day of the month before is as many days ago as that month has (getData reads the real clock). */
	@Test
	public void daysAgoAcrossAMonthEndCountTheRepliesMonth() {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime reply = now.minusMonths(1).withHour(0).withMinute(0);
		String expected = reply.getDayOfMonth() == now.getDayOfMonth() && now.getMonthValue() != 1
				? ChronoUnit.DAYS.between(reply.toLocalDate(), now.toLocalDate()) + "天前被回复" : "1个月前被回复";
		assertEquals(expected, DateUtil.getData(String.valueOf(reply.atZone(ZoneId.systemDefault()).toEpochSecond())));
	}
}
