package com.norlelix.ws.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.activity.sogec.TestSupport;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.norlelix.stub.WebServiceStub;
import com.norlelix.tools.MyCompanyFiles;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private WebServiceStub stub;
	private final WebService ws = new WebService();
	private final Gson gson = new Gson();

	@Before
	public void setUp() {
		stub = WebServiceStub.start();
		WebService.url = stub.url();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private String key(String mail) throws Exception {
		String hash = String.format("%064x", new BigInteger(1,
				MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8))));
		return ws.getCConnection_Par_Hash(mail, hash).getUserKey();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private WSConnection volleyLogin(boolean provider, String mail, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("email", mail);
		params.put("password", password);
		WSConnection[] answer = new WSConnection[1];
		((MyCompanyFiles) RuntimeEnvironment.getApplication()).getVolleyRequestQueue().add(new JsonObjectRequest(
				new VolleyService().getConnexionUrl(provider), new JSONObject(params),
				r -> answer[0] = gson.fromJson(r.toString(), WSConnection.class), e -> { }));
		TestSupport.idleUntil(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void loginGivesTheUserKeyOrSaysWhy() throws Exception {
		WSConnection customer = volleyLogin(false, "client@example.com", "secret");
		assertEquals("", customer.getMessage());
		assertEquals(key("client@example.com"), customer.getUserKey());
		WSConnection provider = volleyLogin(true, "cabinet@example.com", "secret");
		assertEquals("", provider.getMessage());
		assertEquals(key("cabinet@example.com"), provider.getUserKey());
		assertFalse(customer.getUserKey().isEmpty() || customer.getUserKey().equals(provider.getUserKey()));

		WSConnection refused = volleyLogin(false, "client@example.com", "wrong");
		assertFalse(refused.getMessage().isEmpty());
		assertEquals("", refused.getUserKey());
		assertEquals("", ws.getCConnection_Par_Hash("client@example.com", "secret").getUserKey());
	}

	@Test
	public void eachCallAnswersFromTheAccountOfItsKey() throws Exception {
		String c = key("client@example.com");
		Contact marie = ws.getCContact(c, 12).get(0);
		assertEquals("Marie Durand", marie.getFirstname() + " " + marie.getLastname());
		assertEquals("0102030405", marie.getExtra().get(0).getValue());
		assertTrue(fetch(marie.getImage()).startsWith("\u0089PNG"));
		assertEquals(2, ws.getCContact(c, 12).size());
		Activity first = ws.getCActivity(c, 12, 50).get(0);
		assertEquals("FileUploaded", first.getAction());
		assertTrue(fetch(first.getElementURL()).startsWith("Bilan"));
		assertEquals(1, ws.getCActivity(c, 12, 1).size());
		assertEquals("Comptabilité", ws.getliststorage(c, 12).get(0).getName());
		assertTrue(ws.getliststorage_dp(c, 12).toString().contains("id=1, name=Comptabilité"));
		assertEquals("client1", ws.connectionNetexcomSSO(12, c).get(0).getLogin());

		String p = key("cabinet@example.com");
		assertEquals("Mobile", ws.getPContact(p).get(0).getExtra().get(0).getName());
		assertEquals("statuts.txt", ws.getPActivity(p, 50).get(0).getElementTitle());
		assertEquals(2, ws.getliststorage(p, 12).size());
		assertEquals("Fiscal", ws.connectionNetexcomSSO(12, p).get(1).getStorage());

		assertEquals("01 02 03 04 05", ws.getPresentation(12).getPhone());
		assertEquals("Cabinet Exemple", ws.getInfoSmartPhone(12).getCabinetName());
	}

	@Test
	public void aWrongKeyAccountOrProviderGetsAnError() throws Exception {
		String c = key("client@example.com");
		String p = key("cabinet@example.com");
		ThrowingRunnable[] calls = {
				() -> ws.getCContact("wrong", 12), () -> ws.getCContact(c, 13), () -> ws.getCContact(p, 12),
				() -> ws.getPContact("wrong"), () -> ws.getPContact(c),
				() -> ws.getCActivity("wrong", 12, 50), () -> ws.getPActivity("wrong", 50), () -> ws.getPActivity(c, 50),
				() -> ws.getliststorage("wrong", 12), () -> ws.getliststorage_dp("wrong", 12),
				() -> ws.connectionNetexcomSSO(12, "wrong"), () -> ws.getPresentation(13), () -> ws.getInfoSmartPhone(13) };
		for (ThrowingRunnable call : calls) {
			assertThrows(java.io.IOException.class, call);
		}
		File f = File.createTempFile("doc", ".pdf");
		assertFalse(ws.DepotAlerteRH("wrong", "1", f, "Rien à signaler").getSuccess());
		assertFalse(ws.Depot_ndf_rk(c, "2", f, 1).getSuccess());
		assertTrue(gson.toJson(ws.DepotDoc(p, "1", f, "Facture")).contains("false"));
		assertEquals(0, stub.uploads().list().length);
	}

	@Test
	public void anUploadIsStoredAndShowsInTheActivity() throws Exception {
		File f = new File(Files.createTempDirectory("ws").toFile(), "note de frais.xls");
		Files.write(f.toPath(), "receipts".getBytes(StandardCharsets.UTF_8));
		String c = key("client@example.com");
		assertTrue(ws.Depot_ndf_rk(c, "1", f, 2).getSuccess());
		assertTrue(gson.toJson(ws.DepotDoc(c, "1", f, "Releve bancaire")).contains("true"));
		assertTrue(ws.DepotAlerteRH(key("cabinet@example.com"), "3", f, "Rien à signaler").getSuccess());
		for (String dir : new String[] { "1/2", "1/Releve bancaire", "3/Rien à signaler" }) {
			assertTrue(dir, new File(stub.uploads(), dir + "/note de frais.xls").isFile());
		}
		Activity last = ws.getCActivity(c, 12, 50).get(0);
		assertEquals("FileUploaded", last.getAction());
		assertEquals("note de frais.xls", last.getElementTitle());
		assertEquals("Comptabilité", last.getCustomerFolder());
		assertEquals("receipts", fetch(last.getElementURL()));
		assertEquals(4, ws.getCActivity(c, 12, 50).size());
		assertEquals("note de frais.xls", ws.getPActivity(key("cabinet@example.com"), 50).get(0).getElementTitle());
	}
}
