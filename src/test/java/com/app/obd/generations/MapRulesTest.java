package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.GPSUtil;

import org.junit.Test;

/** The coordinate rules both map families rest on: device fixes are WGS-84, the maps draw GCJ-02. */
public class MapRulesTest {

	@Test
	public void chinaOffsetAppliesInsideChinaOnlyAndInvertsWithinAMetre() {
		LatLng wgs = new LatLng(22.5431, 114.0579);
		LatLng gcj = AppUtil.transformFromWGSToGCJ(wgs);
		assertNotSame(wgs, gcj);
		// Shenzhen: the offset is some 300 m south and 500 m east
		assertEquals(22.5431 - 0.0027, gcj.latitude, 0.001);
		assertEquals(114.0579 + 0.0049, gcj.longitude, 0.001);
		double[] back = GPSUtil.gcj02_To_Gps84(gcj.latitude, gcj.longitude);
		assertEquals(wgs.latitude, back[0], 1e-5);
		assertEquals(wgs.longitude, back[1], 1e-5);

		LatLng london = AppUtil.transformFromWGSToGCJ(new LatLng(51.5079, -0.0877));
		assertEquals(51.5079, london.latitude, 0);
		assertEquals(-0.0877, london.longitude, 0);
		double[] sydney = GPSUtil.gcj02_To_Gps84(-33.8568, 151.2153);
		assertTrue(sydney[0] == -33.8568 && sydney[1] == 151.2153);
	}
}
