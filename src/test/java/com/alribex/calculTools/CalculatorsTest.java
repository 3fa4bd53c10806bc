/*
 * Opens each calculator screen, types values, picks spinner entries or presses buttons, then reads
 * the result fields back by their resource names. Some screens compute as soon as setText runs and
 * others wait for a button, so each check sits right after the step that should trigger it.
 */
package com.alribex.calculTools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.sogec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** French locale, as the app's users have: results show a decimal comma, and they are read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class CalculatorsTest {

	private Activity a;

	private void open(Class<? extends Activity> c) {
		a = Robolectric.buildActivity(c).setup().get();
	}

	private void type(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * setSelection is called for every position whose label matches, so a label that is missing
	 * leaves the selection unchanged. Idling the main looper then lets the spinner report the new
	 * selection before the checks run.
	 */
	private void pick(int spinner, String label) {
		Spinner s = a.findViewById(spinner);
		for (int p = 0; p < s.getCount(); p++) {
			if (s.getItemAtPosition(p).equals(label)) {
				s.setSelection(p);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes pairs of id name and expected text, resolving each name with getIdentifier. The name
	 * doubles as the failure message, and an odd number of arguments throws on the last pair.
	 */
	private void check(String... idsAndTexts) {
		for (int k = 0; k < idsAndTexts.length; k += 2) {
			int id = a.getResources().getIdentifier(idsAndTexts[k], "id", a.getPackageName());
			assertEquals(idsAndTexts[k], idsAndTexts[k + 1], ((TextView) a.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void marginCoefficient() {
		open(CalculCoefMargeActivity.class);
		type(R.id.prixachat, "100");
		check("prixventeht", "100,00", "prixventettc", "100,00", "coefficient", "1,00");
		type(R.id.tvaApplied, "20");
		check("prixventettc", "120,00", "coefficient", "1,20");
		type(R.id.marge, "20");
		// Traced: a 20 % margin gives HT = 100 / (1 − 0.20) = 125, and 20 % VAT makes that 150.
		// The coefficient is TTC over the purchase price: 150 / 100 = 1.50.
		check("prixventeht", "125,00", "prixventettc", "150,00", "coefficient", "1,50");
		// A margin of 100 %, then a lone dot in one field while another is edited: figures stay.
		type(R.id.marge, "100");
		type(R.id.marge, ".");
		type(R.id.prixachat, "200");
		check("prixventeht", "125,00", "prixventettc", "150,00", "coefficient", "1,50");
		type(R.id.marge, "12,5");
		// With a purchase price of 200 and a margin of 12,5: 200 / 0.875 = 228.57, times 1.2 gives
		// 274.29, and 274.29 / 200 rounds to 1.37.
		check("prixventeht", "228,57", "prixventettc", "274,29", "coefficient", "1,37");
	}

	@Test
	public void intracomVatNumber() {
		open(TVAIntracomActivity.class);
		type(R.id.siren, "100");
		click(R.id.calculTvaIntracom);
		// The result fits the key (12 + 3 × (SIREN mod 97)) mod 97, written on two digits before
		// the nine-digit SIREN. For 100: 100 mod 97 = 3, and 12 + 9 = 21. An empty field leaves
		// the last result in place.
		check("numIntracom", "FR21000000100");
		type(R.id.siren, "");
		click(R.id.calculTvaIntracom);
		check("numIntracom", "FR21000000100");
		type(R.id.siren, "123456811");
		click(R.id.calculTvaIntracom);
		// 123456811 mod 97 = 61, then 12 + 183 = 195, and 195 mod 97 = 1, written as 01.
		check("numIntracom", "FR01123456811");
	}

	@Test
	public void salaryPerAgreement() {
		open(CalculSalaireActivity.class);
		type(R.id.salaireBrut, "2000");
		// Typing a gross amount computes nothing on this screen until a button is pressed.
		check("salaireNet", "");
		click(R.id.calculNet);
		check("salaireNet", "2000,00", "coutGlobal", "2000,00");
		pick(R.id.convention, "Code du travail : Cadre");
		// Before any agreement is picked, net and total cost equal the gross. Picking Cadre
		// recomputes at once: 2000 × 0.78 = 1560 net and 2000 × 1.42 = 2840 total cost.
		check("salaireNet", "1560,00", "coutGlobal", "2840,00");
		type(R.id.salaireNet, "780");
		click(R.id.calculBrut);
		// Going back from the net, 780 / 0.78 = 1000 gross, and 1000 × 1.42 = 1420 total cost.
		check("salaireBrut", "1000,00", "salaireNet", "780,00", "coutGlobal", "1420,00");
		type(R.id.salaireBrut, "");
		click(R.id.calculNet);
		check("salaireNet", "780,00", "coutGlobal", "1420,00");
		// A lone separator computes nothing, by button or by a new agreement.
		type(R.id.salaireBrut, ".");
		click(R.id.calculNet);
		type(R.id.salaireNet, ",");
		click(R.id.calculBrut);
		pick(R.id.convention, "Code du travail : Non cadre");
		check("salaireBrut", ".", "salaireNet", ",", "coutGlobal", "1420,00");
	}

	@Test
	public void htAndTtc() {
		open(CalculTTCActivity.class);
		pick(R.id.ttc_taux_tva, "20 %");
		type(R.id.ttc_amount_ht, "100");
		check("ttc_amount_ttc", "120,00", "ttc_amout_tva", "20,00");
		type(R.id.ttc_amount_ttc, "60");
		click(R.id.calculht);
		// At 20 %, a TTC of 60 gives 60 / 1.2 = 50 HT and 10 of VAT. Emptying HT then clears TTC
		// but leaves the VAT figure.
		check("ttc_amount_ht", "50,00", "ttc_amount_ttc", "60,00", "ttc_amout_tva", "10,00");
		type(R.id.ttc_amount_ht, "");
		check("ttc_amount_ttc", "", "ttc_amout_tva", "10,00");
		// A lone comma or two separators compute nothing: typed, by a new rate or by the button.
		type(R.id.ttc_amount_ht, ",");
		pick(R.id.ttc_taux_tva, "10 %");
		type(R.id.ttc_amount_ttc, "1,,2");
		click(R.id.calculht);
		check("ttc_amount_ht", ",", "ttc_amount_ttc", "1,,2", "ttc_amout_tva", "10,00");
	}
}
