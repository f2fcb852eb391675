/*
 * Runs the server on a random port with pollingDelay=1 and drives it through /densicheck and over
 * HTTP, with each device made as a folder inside a temporary folder. Before each test the
 * temporary folder is published through the system property that device enumeration reads, and a
 * new client connects; after each test polling stops and the client closes. Most device tests send
 * startServices first and sleep, and only then do heartbeats and commands reach a device. Device
 * activity is checked by reading the folder's output file, and incoming reports are fed by
 * appending to its input file.
 */
package com.melvetor.densicheck.server;

import static com.melvetor.densicheck.server.QueueClient.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvetor.densicheck.server.interfaces.DeviceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The real-mode jobs, through the wired server, with device folders in a temporary folder.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "pollingDelay=1")
@DirtiesContext
public class RealModeTest {

	/**
	 * Each constant is one input-report line, with the report id first, in the hex form that
	 * device input files use; the JSON each must decode to is asserted in
	 * inputReportsReachTheClientDecoded.
	 */
	private static final String STATUS = "02 00 00 16 00 00 07 01 02 03 04 01 02 03 ff 01 01 03 c8 00 32 c8 00 00 00 2a";
	private static final String MCFARLAND = "02 00 00 1b 01 00 01 00 00 00 05 01 02 03 04 05 fe 00 96 02 01 02 01 01 2c 01 00 00 00 00 09";
	private static final String CALIBRATION = "02 00 00 25 02 00 01 00 00 00 01 01 02 03 04 05 06 00 64 00 5a 00 6e 00 64 01 6e 00 00 00 00 00 0b 00 02 00 03 00 00 00 04";

	@Rule
	public TemporaryFolder devices = new TemporaryFolder();
	@LocalServerPort
	private int port;
	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private DeviceManager deviceManager;
	private QueueClient client;

	@Before
	public void connect() throws Exception {
		// enumerateDevices reads this property on every call, so setting it per test points
		// enumeration at this test's own temporary folder.
		System.setProperty("purejavahidapi.devices", devices.getRoot().getPath());
		client = QueueClient.connect(port, "/densicheck");
	}

	@After
	public void stop() throws Exception {
		// The server context is shared by every test in the class, so polling is stopped here to
		// leave no device work running into the next test.
		deviceManager.stopPolling();
		client.close();
	}

	@Test
	public void versionAnswersTheVersionProperty() throws Exception {
		Properties properties = new Properties();
		properties.load(getClass().getResourceAsStream("/version.properties"));
		// The whole reply is compared as a string, so any extra field or whitespace in the
		// /version answer fails the test.
		assertEquals(json("{'version':'" + properties.getProperty("version") + "'}"), rest.getForObject("/version", String.class));
	}

	@Test
	public void updateStoresTheFileAndAnswersTheUpdatersExitCode() throws Exception {
		// The updater and its firmware folder live under the folder named by this environment
		// variable, which must be set for this test; the script is copied in again on each run,
		// replacing any earlier copy.
		Path programs = Paths.get(System.getenv("MELVETOR_PROGRAMS"));
		Files.createDirectories(programs.resolve("firmware"));
		Files.copy(Paths.get("stubs/firmware-updater.sh"), programs.resolve("firmware-updater.sh"), StandardCopyOption.REPLACE_EXISTING);

		// The reply is the exit code as text: "0" for a plain name and for a name with a space,
		// "1" for an empty upload, and "-1" for a name that climbs out of the firmware folder,
		// which must also leave no file outside it.
		assertEquals("0", upload("image.bin", "image"));
		assertEquals("image", new String(Files.readAllBytes(programs.resolve("firmware/image.bin")), StandardCharsets.US_ASCII));
		assertEquals("0", upload("my image.bin", "image"));
		assertEquals("1", upload("empty.bin", ""));
		assertEquals("-1", upload("../outside.bin", "image"));
		assertFalse(Files.exists(programs.resolve("outside.bin")));
	}

	private String upload(String name, String content) {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// ByteArrayResource reports no filename of its own; overriding getFilename makes the
		// multipart part go out as a named file upload.
		form.add("file", new ByteArrayResource(content.getBytes(StandardCharsets.US_ASCII)) {
			@Override
			public String getFilename() {
				return name;
			}
		});
		return rest.postForObject("/update", form, String.class);
	}

	@Test
	public void aSecondClientClosesTheFirstAndGetsTheReplies() throws Exception {
		// The server keeps one session, so this second connect must make the server close the
		// first one, and the reply to a heartbeat without data (error code 1) must reach only the
		// second client.
		QueueClient second = QueueClient.connect(port, "/densicheck");
		assertTrue(client.closed.await(5, TimeUnit.SECONDS));
		second.send("{'name':'heartbeat'}");
		assertEquals(1, second.next().getJsonObject("data").getInt("errorCode"));
		// A poll without a wait sees only messages already queued, checked after the second
		// client's reply has already arrived.
		assertNull(client.messages.poll());
		second.close();
	}

	@Test
	public void mockeryIsNotServedOutsideTestingMode() {
		// Any exception from connecting counts as a pass; only a completed connection reaches
		// fail.
		try {
			QueueClient.connect(port, "/mockery");
			fail("/mockery answered");
		} catch (Exception expected) {
			// the upgrade is refused
		}
	}

	@Test
	public void startServicesCachesMatchingDevicesAndStopServicesClosesThem() throws Exception {
		// The vendor and product ids are read from the text before and after the first '-', so
		// "2e92-1000-b" has the same ids as "2e92-1000" and both must be cached, while "1234-5678"
		// must not be: its heartbeat brings the only reply, error 1.
		Path matching = device("2e92-1000");
		Path suffixed = device("2e92-1000-b");
		Path other = device("1234-5678");
		startServices();
		heartbeat(matching);
		heartbeat(suffixed);
		heartbeat(other);
		assertEquals(1, client.next().getJsonObject("data").getInt("errorCode"));
		// Valid heartbeats send no WebSocket reply; they show up only as a line in the device's
		// output file.
		assertTrue(output(matching).startsWith("01 00 00 03 04"));
		assertTrue(output(suffixed).startsWith("01 00 00 03 04"));

		client.send("{'name':'receiverControl','data':{'action':'stopServices'}}");
		// receiverControl sends no reply that could be waited for, so a fixed sleep gives the
		// server time to act on it.
		Thread.sleep(1500);
		heartbeat(matching);
		assertEquals(1, client.next().getJsonObject("data").getInt("errorCode"));
		// After stopServices the device is unknown: its heartbeat is refused and the output keeps
		// only its earlier line. split drops the trailing empty string, so one line counts as one.
		assertEquals(1, output(matching).split("\n").length);
	}

	@Test
	public void commandsWriteOneOutputReportToTheDevice() throws Exception {
		Path device = device("2e92-1000");
		String path = device.toString();
		startServices();
		heartbeat(device);
		client.send("{'name':'setRange','data':{'path':'" + path + "','rangeCategory':'YST_BCL'}}");
		client.send("{'name':'prepareForUpdate','data':{'path':'" + path + "'}}");
		client.send("{'name':'baseConfiguration','data':{'path':'" + path
				+ "','ledState':'GREEN','tubeLightIntensity':50,'baseSleepTime':200}}");
		Thread.sleep(500);
		// The first report is from the earlier heartbeat; the other three follow in send order,
		// each padded by report to 64 fields. The poll without a wait then checks that valid
		// commands sent no reply.
		assertEquals(report("01 00 00 03 04 00 01") + report("01 00 00 04 03 00 01 01") + report("01 00 00 03 05 00 01")
				+ report("01 00 00 06 06 00 01 03 32 c8"), output(device));
		assertNull(client.messages.poll());
	}

	@Test
	public void badCommandsAnswerTheirErrorCodeAndSendNothing() throws Exception {
		Path device = device("2e92-1000");
		String path = "'path':'" + device + "'";
		startServices();
		// Each case pairs a message with the error it must bring, and the code follows the command
		// name: setRange 0, heartbeat 1, prepareForUpdate 2, baseConfiguration 3. Missing data, a
		// missing path, unknown enum names, tubeLightIntensity outside 0 to 100, baseSleepTime
		// outside 0 to 255 and a path that was never cached are all refused.
		String[][] cases = {
				{ "{'name':'setRange'}", "0" },
				{ "{'name':'heartbeat'}", "1" },
				{ "{'name':'prepareForUpdate'}", "2" },
				{ "{'name':'baseConfiguration'}", "3" },
				{ "{'name':'setRange','data':{'rangeCategory':'GN_GP'}}", "0" },
				{ "{'name':'heartbeat','data':{}}", "1" },
				{ "{'name':'prepareForUpdate','data':{}}", "2" },
				{ "{'name':'baseConfiguration','data':{'ledState':'RED'}}", "3" },
				{ "{'name':'setRange','data':{" + path + ",'rangeCategory':'PURPLE'}}", "0" },
				{ "{'name':'baseConfiguration','data':{" + path + ",'ledState':'PINK'}}", "3" },
				{ "{'name':'baseConfiguration','data':{" + path + ",'ledState':'RED','tubeLightIntensity':101}}", "3" },
				{ "{'name':'baseConfiguration','data':{" + path + ",'ledState':'RED','tubeLightIntensity':-1}}", "3" },
				{ "{'name':'baseConfiguration','data':{" + path + ",'ledState':'RED','tubeLightIntensity':0,'baseSleepTime':256}}", "3" },
				{ "{'name':'baseConfiguration','data':{" + path + ",'ledState':'RED','tubeLightIntensity':0,'baseSleepTime':-1}}", "3" },
				{ "{'name':'heartbeat','data':{'path':'" + device + "-gone'}}", "1" } };
		for (String[] each : cases) {
			client.send(each[0]);
			// The reply is compared as exact JSON text, so field order counts as well.
			assertEquals(json("{'name':'error','data':{'errorCode':" + each[1] + "}}"), client.next().toString());
		}
		// output reads a missing file as "", so this proves no report was written at all.
		assertEquals("", output(device));
	}

	@Test
	public void inputReportsReachTheClientDecoded() throws Exception {
		Path device = device("2e92-1000");
		startServices();
		// All three lines are written in one append, and the replies must arrive in the same order
		// as the lines.
		input(device, STATUS, MCFARLAND, CALIBRATION);
		String path = "'path':'" + device + "'";
		// Array entries come out as signed bytes, such as the -1 at the end of firmwareVersion and
		// the -2 at the end of macAddress, while single-number fields are not signed.
		assertEquals(json("{'name':'status','data':{'sequenceNumber':7,'baseSerial':16909060,'ledState':'GREEN',"
				+ "'firmwareVersion':[1,2,3,-1],'isChargingOnly':true,'isPaired':true,'puckBatteryLevel':-56,'isCharging':false,"
				+ "'tubeLightIntensity':50,'baseSleepTime':200,'pairedPuckSerial':42," + path + "}}"), client.next().toString());
		assertEquals(json("{'name':'mcf','data':{'sequenceNumber':1,'baseSerial':5,'mcFarlandValue':1.5,'ledState':'YELLOW',"
				+ "'tubeState':'STANDARD','rangeCategory':'CBC_NH_ANC','macAddress':[1,2,3,4,5,-2],'isMcFarlandRecorded':true,"
				+ "'recordedMcFarlandValue':3.0,'isPuckCalibrated':true,'isPuckZeroing':false,'pairedPuckSerial':9," + path + "}}"),
				client.next().toString());
		JsonObject calibration = client.next();
		assertEquals("calibrationCheck", calibration.getString("name"));
		JsonObject data = calibration.getJsonObject("data");
		assertEquals(1.0, data.getJsonNumber("targetMcFarland").doubleValue(), 0);
		assertEquals(0.9, data.getJsonNumber("lowerThreshold").doubleValue(), 0);
		assertEquals(1.1, data.getJsonNumber("upperThreshold").doubleValue(), 0);
		assertEquals(11, data.getInt("lotNumber"));
		// 366 days after 1 January 2000, a leap year, is 1 January 2001.
		assertTrue(data.getString("calibrationReferenceManufactureDate").startsWith("2001-01-01T00:00:00.000"));
		// Dates are checked by prefix only, so the zone suffix after the milliseconds is not fixed
		// by this test.
		assertTrue(data.getString("calibrationReferenceExpirationDate").startsWith("2000-01-01T00:00:00.000"));
		assertEquals(device.toString(), data.getString("path"));
	}

	@Test
	public void unusableInputReportsSendNothing() throws Exception {
		Path device = device("2e92-1000");
		startServices();
		// Six unusable lines come before one valid STATUS line. Since the file is read in order, a
		// single status reply shows that the six were dropped and did not stall the reader, and
		// the 500 ms poll shows nothing follows it.
		input(device, STATUS.replaceFirst("02", "03"), "02 00 00 16 00", "02 00 00 16 09 00 01 00 00 00 01",
				STATUS.replaceFirst("00 16", "00 10"), MCFARLAND.replaceFirst("00 1b", "00 1a"),
				CALIBRATION.replaceFirst("00 25", "00 24"), STATUS);
		assertEquals("status", client.next().getString("name"));
		assertNull(client.messages.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void aRemovedDeviceLeavesTheCache() throws Exception {
		Path device = device("2e92-1000");
		startServices();
		heartbeat(device);
		// The sleep lets the heartbeat's report be written before the check; output is deleted
		// before the folder because Files.delete refuses a non-empty directory. The device thread
		// checks every 50 ms, so within the second sleep it sees the folder gone and reports the
		// removal.
		Thread.sleep(300);
		assertTrue(output(device).startsWith("01 00 00 03 04"));
		Files.delete(device.resolve("output"));
		Files.delete(device);
		Thread.sleep(300);
		heartbeat(device);
		assertEquals(1, client.next().getJsonObject("data").getInt("errorCode"));
	}

	@Test
	public void malformedMessagesAreOnlyLogged() throws Exception {
		// A cut-off JSON text and an empty message each get no reply; the heartbeat's error is the
		// only message, and nothing is queued after it.
		client.send("{'name':");
		client.send("");
		client.send("{'name':'heartbeat'}");
		assertEquals(1, client.next().getJsonObject("data").getInt("errorCode"));
		assertNull(client.messages.poll(300, TimeUnit.MILLISECONDS));
	}

	private Path device(String name) throws Exception {
		return devices.newFolder(name).toPath();
	}

	private void startServices() throws Exception {
		client.send("{'name':'receiverControl','data':{'action':'startServices'}}");
		Thread.sleep(1500);
	}

	private void heartbeat(Path device) throws Exception {
		client.send("{'name':'heartbeat','data':{'path':'" + device + "'}}");
	}

	private void input(Path device, String... lines) throws Exception {
		// Every line ends with a newline, because the device reader holds back the piece after the
		// last line end for a later poll.
		Files.write(device.resolve("input"), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.US_ASCII),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static String output(Path device) throws Exception {
		Path output = device.resolve("output");
		// A device that was never written to has no output file, and it reads as "".
		return Files.exists(output) ? new String(Files.readAllBytes(output), StandardCharsets.US_ASCII) : "";
	}

	/** An output line: the given bytes, then zeros up to the 63 data bytes. */
	private static String report(String bytes) {
		StringBuilder line = new StringBuilder(bytes);
		// Counting starts at the number of given fields and stops at 64, the report id plus 63
		// data bytes; for example "01 00 00 03 04 00 01" has 7 fields, so 57 " 00" are added.
		for (int i = bytes.split(" ").length; i < 64; i++) {
			line.append(" 00");
		}
		return line.append("\n").toString();
	}
}
