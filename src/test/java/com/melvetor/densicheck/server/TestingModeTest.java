/*
 * Starts the server in testing mode and connects two clients: /mockery sends control messages, and
 * /densicheck must receive each one as a device message with its values converted. The first three
 * tests each send one control message and compare the message that results; the last starts the
 * fake device, checks the order of its readings and their timing, and then stops it. Polling is
 * stopped after each test, because the server context is shared by the whole class.
 */
package com.melvetor.densicheck.server;

import static com.melvetor.densicheck.server.QueueClient.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvetor.densicheck.server.interfaces.DeviceManager;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The testing-mode jobs: /mockery and the fake device, read by a client on /densicheck.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "mode=testing")
@DirtiesContext
public class TestingModeTest {

	@LocalServerPort
	private int port;
	@Autowired
	private DeviceManager deviceManager;
	private QueueClient client;
	private QueueClient mockery;

	@Before
	public void connect() throws Exception {
		client = QueueClient.connect(port, "/densicheck");
		mockery = QueueClient.connect(port, "/mockery");
	}

	@After
	public void stop() throws Exception {
		deviceManager.stopPolling();
		client.close();
		mockery.close();
	}

	@Test
	public void mcfarlandControlReachesTheClientAsMcf() throws Exception {
		// Values arrive in hundredths: value 150 becomes mcFarlandValue 1.5, and
		// recordedMcFarlandValue 120 becomes 1.2. The 255 in macAddress comes back as the signed
		// byte -1, isCalibrated becomes isPuckCalibrated, and sequenceNumber is 0.
		mockery.send("{'name':'mcfarlandControl','data':{'macAddress':[1,2,3,4,5,255],'value':150,'recordedMcFarlandValue':120,"
				+ "'ledState':'GREEN','tubeState':'CALIBRATION','rangeCategory':'YST_BCL','isMcFarlandRecorded':true,"
				+ "'isCalibrated':false,'baseSerial':258,'isPuckZeroing':true,'pairedPuckSerial':7,'path':'puck'}}");
		assertEquals(json("{'name':'mcf','data':{'sequenceNumber':0,'baseSerial':258,'mcFarlandValue':1.5,'ledState':'GREEN',"
				+ "'tubeState':'CALIBRATION','rangeCategory':'YST_BCL','macAddress':[1,2,3,4,5,-1],'isMcFarlandRecorded':true,"
				+ "'recordedMcFarlandValue':1.2,'isPuckCalibrated':false,'isPuckZeroing':true,'pairedPuckSerial':7,'path':'puck'}}"),
				client.next().toString());
	}

	@Test
	public void statusControlReachesTheClientAsStatus() throws Exception {
		// userLedState comes back as ledState, and every other value passes through unchanged, in
		// the field order shown.
		mockery.send("{'name':'statusControl','data':{'isChargingOnly':false,'isCharging':true,'isPaired':true,"
				+ "'userLedState':'BLUE','firmwareVersion':[1,0,2,0],'baseSerial':3,'puckBatteryLevel':80,"
				+ "'tubeLightIntensity':40,'baseSleepTime':30,'pairedPuckSerial':11,'path':'puck'}}");
		assertEquals(json("{'name':'status','data':{'sequenceNumber':0,'baseSerial':3,'ledState':'BLUE','firmwareVersion':[1,0,2,0],"
				+ "'isChargingOnly':false,'isPaired':true,'puckBatteryLevel':80,'isCharging':true,'tubeLightIntensity':40,"
				+ "'baseSleepTime':30,'pairedPuckSerial':11,'path':'puck'}}"), client.next().toString());
	}

	@Test
	public void calibrationControlReachesTheClientWithTheSameDays() throws Exception {
		// UTC midnight dates, on a server west of UTC.
		TimeZone zone = TimeZone.getDefault();
		// TimeZone.setDefault changes the zone for the whole JVM, so the finally block restores it
		// even when an assertion fails, and later tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			calibrationControlRoundTrip();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void calibrationControlRoundTrip() throws Exception {
		// The thresholds are in hundredths, so 110 becomes 1.1 and 90 becomes 0.9. The manufacture
		// date is a leap day, and both dates must keep their calendar day through the round trip.
		mockery.send("{'name':'calibrationControl','data':{'targetMcFarland':100,'upperThreshold':110,'lowerThreshold':90,"
				+ "'referenceGauge':95,'lotNumber':12345,'baseSerial':4,'macAddress':[6,5,4,3,2,1],"
				+ "'calibrationReferenceManufactureSite':2,'calibrationReferenceSerialNumber':3,"
				+ "'calibrationReferenceExpirationDate':'2030-06-15T00:00:00.000Z',"
				+ "'calibrationReferenceManufactureDate':'2024-02-29T00:00:00.000Z','path':'puck','pairedPuckSerial':5}}");
		JsonObject message = client.next();
		assertEquals("calibrationCheck", message.getString("name"));
		JsonObject data = message.getJsonObject("data");
		assertTrue(data.getString("calibrationReferenceExpirationDate").startsWith("2030-06-15T00:00:00.000"));
		assertTrue(data.getString("calibrationReferenceManufactureDate").startsWith("2024-02-29T00:00:00.000"));
		assertEquals(1.1, data.getJsonNumber("upperThreshold").doubleValue(), 0);
		assertEquals(0.9, data.getJsonNumber("lowerThreshold").doubleValue(), 0);
		assertEquals(12345, data.getInt("lotNumber"));
		assertEquals("puck", data.getString("path"));
	}

	@Test
	public void startServicesRunsTheFakeDeviceUntilStopServices() throws Exception {
		// The fake device steps through these eight values, 0.03 apart, and wraps after the last.
		// The first reading can be any of them, so the expected index starts where it lands; for
		// example, a first reading of 0.26 is index 6, then 0.29, then 0.08 again.
		List<Double> values = Arrays.asList(0.08, 0.11, 0.14, 0.17, 0.2, 0.23, 0.26, 0.29);
		client.send("{'name':'receiverControl','data':{'action':'startServices'}}");
		int first = -1;
		long start = 0;
		for (int i = 0; i < values.size(); i++) {
			assertEquals("status", client.next().getString("name"));
			JsonObject mcf = client.next();
			assertEquals("mcf", mcf.getString("name"));
			double value = mcf.getJsonObject("data").getJsonNumber("mcFarlandValue").doubleValue();
			if (first < 0) {
				first = values.indexOf(value);
				start = System.currentTimeMillis();
			}
			assertEquals(values.get((first + i) % values.size()), value, 0);
		}
		// The timer starts at the first pair, so eight pairs span seven steps. Three to five
		// seconds in all allows roughly 430 to 710 ms for each step.
		long took = System.currentTimeMillis() - start;
		assertTrue("seven steps took " + took + " ms", took > 3000 && took < 5000);

		client.send("{'name':'receiverControl','data':{'action':'stopServices'}}");
		// Messages sent before the stop took effect are waited out and cleared; after that, a full
		// second with nothing arriving shows the device has stopped.
		Thread.sleep(700);
		client.messages.clear();
		assertNull(client.messages.poll(1, TimeUnit.SECONDS));
	}
}
